package com.galrifen.json.home;

import com.galrifen.json.v2.ResultData;

/**
 * Reply to add_slave. It carries only the common result part; the added node shows up in the
 * next get_master_slave reply.
 */
public class AddSlaveData extends ResultData {
}
