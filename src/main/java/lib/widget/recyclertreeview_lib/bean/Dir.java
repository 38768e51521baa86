/*
 * Holder of a folder name used as TreeNode content; toString returns dirName as stored, null
 * included.
 */
package lib.widget.recyclertreeview_lib.bean;

/**
 * A folder node's content. toString() is the folder name, which callers join into paths.
 */
public class Dir {
    public String dirName;

    public Dir(String dirName) {
        this.dirName = dirName;
    }

    @Override
    public String toString() {
        return dirName;
    }
}
