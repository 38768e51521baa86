/*
 * Checks two rules the Media tab relies on. USBInfoPage turns the megabyte sizes in a GetUSBData
 * reply into texts and a seek bar value. TreeNode and TreeViewAdapter build folder paths and
 * flatten expanded folders into rows. usbTexts reaches the page's private updateData through
 * reflection and reads back the views it sets.
 */
package com.galrifen.media;

import android.app.Activity;
import android.widget.SeekBar;

import com.galrifen.data.JsonHelper;
import com.galrifen.json.media.GetUSBData;
import com.galrifen.menu.media.page.USBInfoPage;
import com.humaxdigital.mobile.quantume.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.widget.recyclertreeview_lib.TreeNode;
import lib.widget.recyclertreeview_lib.TreeViewAdapter;
import lib.widget.recyclertreeview_lib.bean.Dir;
import lib.widget.recyclertreeview_lib.viewbinder.DirectoryNodeBinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the Media jobs rest on: the USB size texts and the folder tree's paths and rows. */
@RunWith(RobolectricTestRunner.class)
public class MediaRulesTest {

    private static String[] usbTexts(USBInfoPage page, String reply) throws Exception {
        // setAccessible lets the test call the private method directly with a parsed reply,
        // without any request being made.
        Method update = USBInfoPage.class.getDeclaredMethod("updateData", GetUSBData.class);
        update.setAccessible(true);
        update.invoke(page, JsonHelper.parseJson(reply, GetUSBData.class));
        return new String[]{Tabs.text(page, R.id.usb_info_storage_avaliable), Tabs.text(page, R.id.usb_info_storage_total),
                String.valueOf(((SeekBar) page.findViewById(R.id.usb_info_seekbar)).getProgress())};
    }

    /** MB sizes step by 1024 to GB and TB and are cut, not rounded; the bar shows the free part. */
    @Test
    public void usbSizes() throws Exception {
        USBInfoPage page = new USBInfoPage(Robolectric.buildActivity(Activity.class).setup().get());
        // 1023.9 MB is cut to 1023MB, while 1024 MB steps up to 1GB. The bar shows the free share
        // cut to a whole number: 1023.9 of 1024 is 99.99%, which gives 99.
        assertEquals(Arrays.asList("Available 1023MB", "/Total 1GB", "99"),
                Arrays.asList(usbTexts(page, "{\"result\":0,\"name\":\"A\",\"available\":1023.9,\"total\":1024}")));
        // 2047 MB is 1.999 GB, cut to 1. 1048575 MB is 1023.999 GB, cut to 1023. 2047 of 1048575
        // is under 0.2%, so the bar is 0.
        assertEquals(Arrays.asList("Available 1GB", "/Total 1023GB", "0"),
                Arrays.asList(usbTexts(page, "{\"result\":0,\"name\":\"A\",\"available\":2047,\"total\":1048575}")));
        // 2097152 MB is 2048 GB, or exactly 2 TB, and 3145728 MB is 3 TB. Two thirds is 66.6%, cut
        // to 66.
        assertEquals(Arrays.asList("Available 2TB", "/Total 3TB", "66"),
                Arrays.asList(usbTexts(page, "{\"result\":0,\"name\":\"A\",\"available\":2097152,\"total\":3145728}")));
    }

    private static TreeNode<Dir> dir(String name) {
        return new TreeNode<>(new Dir(name));
    }

    /** The path ServerPage sends: the names from the root down, joined with "/". */
    private static String path(TreeNode node) {
        // Built by prepending each ancestor's content, so the root's name comes first. A node with
        // no parent gives just its own name.
        String path = node.getContent().toString();
        for (TreeNode up = node.getParent(); up != null; up = up.getParent()) {
            path = up.getContent() + "/" + path;
        }
        return path;
    }

    /**
     * A folder's path runs through the parents addChild sets; a folder not yet opened counts as
     * having subfolders; the rows of an expanded folder (and of its expanded subfolders) follow it.
     */
    @Test
    public void folderTreePathsAndRows() {
        TreeNode<Dir> photos = dir("Photos");
        TreeNode<Dir> holidays = dir("Holidays");
        TreeNode<Dir> alps = dir("Alps");
        TreeNode<Dir> music = dir("Music");
        // addChild returns the node it was called on, so each chain adds two children to the same
        // parent.
        photos.addChild(holidays).addChild(dir("Garden"));
        holidays.addChild(dir("Jeju")).addChild(alps);
        assertEquals("Photos/Holidays/Alps", path(alps));
        assertNull(photos.getParent());
        // Alps has never been opened, so it is a leaf and still reports children.
        assertTrue(alps.isLeaf() && alps.hasChild());

        // Holidays is expanded before the adapter exists. The adapter starts with only the two
        // roots, so Alps, being hidden, is at -1.
        holidays.toggle();
        List<TreeNode> roots = new ArrayList<>(Arrays.asList(photos, music));
        TreeViewAdapter adapter = new TreeViewAdapter(roots, Arrays.asList(new DirectoryNodeBinder()));
        assertEquals(2, adapter.getItemCount());
        assertEquals(-1, adapter.indexOfNodes(alps));
        photos.toggle();
        // Expanding Photos at row 1 adds its four rows, including Holidays' already expanded
        // children: Holidays 1, Jeju 2, Alps 3, Garden 4. Music moves to 5, making six rows.
        assertEquals(4, adapter.addChildNodes(photos, 1));
        assertEquals(3, adapter.indexOfNodes(alps));
        assertEquals(6, adapter.getItemCount());
        assertEquals(5, adapter.indexOfNodes(music));
    }
}
