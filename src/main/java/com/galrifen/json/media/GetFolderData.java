/*
 * A Gson data holder for a folder listing: a public result code and a list of sub-folder names.
 */
package com.galrifen.json.media;

import java.util.List;

/**
 * Reply to get_folder_list: the names of the sub-folders of the requested path on the USB disk.
 */
public class GetFolderData {
    public int result;
    /**
     * Null when the key is missing, and empty for a folder with no sub-folders.
     */
    private List<String> list;

    public List<String> getList() {
        return list;
    }
}
