/*
 * The path is fixed at construction and sent as given; for example "a" lists the sub-folders of
 * folder a at the root.
 */
package com.galrifen.http.module.media;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Reads the sub-folders of path on the USB storage ("" = root, "a/b" = nested). */
public class GetFolderCommand extends ConfigureCommand {
    private final String path;

    public GetFolderCommand(String path) {
        super(Definitions.Command.GET_FOLDER_LIST);
        this.path = path;
    }
}
