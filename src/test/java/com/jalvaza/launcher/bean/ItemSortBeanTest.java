/*
 * Sorts one mixed list of three apps and a folder by each of ItemSortBean's four orders. It then
 * checks that the sort driven by the saved preference keeps an item that has a cell position where
 * it is and orders the rest.
 */
package com.jalvaza.launcher.bean;

import com.jalvaza.launcher.model.ApplicationInfo;
import com.jalvaza.launcher.model.ItemInfo;
import com.jalvaza.launcher.model.UserFolderInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.assertEquals;

/** The drawer's four orders (J8), and the slots that dragged items keep. */
@RunWith(RobolectricTestRunner.class)
public class ItemSortBeanTest {

    private static ApplicationInfo app(String title, long installed, int usage) {
        ApplicationInfo info = new ApplicationInfo();
        info.title = title;
        info.createTime = installed;
        info.usage = usage;
        return info;
    }

    private static List<String> titles(List<ItemInfo> items) {
        List<String> titles = new ArrayList<String>();
        // String.valueOf turns a null title into "null" instead of failing.
        for (ItemInfo item : items) titles.add(String.valueOf(item.getTitle()));
        return titles;
    }

    @Test
    public void sortsByInstallTimeNameOrUsageWithFoldersFirst() {
        UserFolderInfo folder = new UserFolderInfo();
        folder.itemType = 2;
        // This title would sort last by name, yet it heads every expected list, so folders come
        // before apps in each order.
        folder.title = "Zfolder";
        List<ItemInfo> items = new ArrayList<ItemInfo>(Arrays.asList(
                app("beta", 300, 1), folder, app("Alpha", 100, 5), app("gamma", 200, 9)));

        // createTime values 300, 200 and 100 give beta, gamma, Alpha; the ascending order reverses
        // them.
        ItemSortBean.sort(items, ItemSortBean.SORT_BY_INSTALL_DESC);
        assertEquals(Arrays.asList("Zfolder", "beta", "gamma", "Alpha"), titles(items));
        ItemSortBean.sort(items, ItemSortBean.SORT_BY_INSTALL_ASCE);
        assertEquals(Arrays.asList("Zfolder", "Alpha", "gamma", "beta"), titles(items));
        ItemSortBean.sort(items, ItemSortBean.SORT_BY_NAME);
        assertEquals(Arrays.asList("Zfolder", "Alpha", "beta", "gamma"), titles(items));
        // Usage counts 9, 5 and 1 put gamma, Alpha, beta after the folder.
        ItemSortBean.sort(items, ItemSortBean.SORT_BY_USAGE);
        assertEquals(Arrays.asList("Zfolder", "gamma", "Alpha", "beta"), titles(items));
    }

    @Test
    public void draggedItemsKeepTheirSlotAndTheRestFollowTheChosenOrder() {
        ItemSortBean.setSortType(RuntimeEnvironment.getApplication(), ItemSortBean.SORT_BY_NAME);
        ApplicationInfo placed = app("Zulu", 0, 0);
        // cellX 1 keeps Zulu at index 1 although it would sort last; Alpha, bravo and charlie fill
        // the other slots in name order.
        placed.cellX = 1;
        List<ItemInfo> items = new ArrayList<ItemInfo>(Arrays.asList(
                app("charlie", 0, 0), placed, app("bravo", 0, 0), app("Alpha", 0, 0)));

        ItemSortBean.sort(items);
        assertEquals(Arrays.asList("Alpha", "Zulu", "bravo", "charlie"), titles(items));
        // setSortType saved SORT_BY_NAME as 2 in the launcher_profile preferences; the -1 default
        // would mean nothing was written.
        assertEquals(2, RuntimeEnvironment.getApplication()
                .getSharedPreferences("launcher_profile", 0).getInt(ItemSortBean.KEY_SORTTYPE, -1));
    }
}
