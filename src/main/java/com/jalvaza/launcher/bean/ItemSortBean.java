/*
 * Orders launcher items for display and persists the chosen ordering. init builds a static
 * comparator from the stored sort type, setSortType replaces it, and sort applies it, then moves
 * each item that has a cellX back to that index so hand-placed items keep their slots. The sorting
 * methods and setSortType share the class lock, so the comparator cannot change in the middle of a
 * sort. init must run before the first sort, since until then the comparator is null.
 */
package com.jalvaza.launcher.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.LauncherApplication;
import com.jalvaza.launcher.LauncherModel;
import com.jalvaza.launcher.model.ItemInfo;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ItemSortBean {
    public static final int SORT_BY_INSTALL_DESC = 0;
    public static final int SORT_BY_INSTALL_ASCE = 1;
    public static final int SORT_BY_NAME = 2;
    public static final int SORT_BY_USAGE = 3;

    public static final String KEY_SORTTYPE = "sortType";

    private static int sCurrentSortType = -1;
    private static ItemComparator sItemComparator;

    public static void init(Launcher launcher) {
        sCurrentSortType = launcher.getLauncherProfile().getInt(KEY_SORTTYPE,
                SORT_BY_INSTALL_DESC);
        sItemComparator = createItemComparator(sCurrentSortType);
    }
    public static ItemComparator createItemComparator(int sortType) {
        ItemComparator comparator = null;

        switch (sortType) {
        case SORT_BY_INSTALL_DESC: {
            comparator = new ItemComparatorByInstallInDesc();
            break;
        }
        case SORT_BY_INSTALL_ASCE: {
            comparator = new ItemComparatorByInstallInAsce();
            break;
        }
        case SORT_BY_NAME: {
            comparator = new ItemComparatorByName();
            break;
        }
        case SORT_BY_USAGE: {
            comparator = new ItemComparatorByUsage();
            break;
        }
        // Any unknown type, including the initial -1, falls back to ordering by name.
        default: {
            comparator = new ItemComparatorByName();
            break;
        }
        }

        return comparator;
    }

    public synchronized static void setSortType(Context context, int sortType) {
    	
        // Preferences are written only when the type actually changes, so repeating the current
        // choice costs no disk commit.
        if (sortType != sCurrentSortType) {
        	SharedPreferences sp = context.getSharedPreferences(
        			"launcher_profile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
        	
            editor.putInt(KEY_SORTTYPE, sortType);
    		editor.commit();
    				 
            sCurrentSortType = sortType;
            sItemComparator = createItemComparator(sCurrentSortType);
        }
    }

    public static int getCurrentSortType() {
        return sCurrentSortType;
    }

    public synchronized static void sort(List<ItemInfo> list) {
        try {
        	// A comparator that breaks its contract makes the sort throw; the exception is only
        	// logged, and the list keeps whatever order it had reached.
        	Collections.sort(list, sItemComparator);
		} catch (ClassCastException e) {
			e.printStackTrace();
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
        
        // 已拖动过的元素（cellX != -1）按其坐标重新插入到对应位置
        ArrayList<ItemInfo> indexedList = new ArrayList<ItemInfo>();
        // Pulled-out items stay in ascending cellX order, as the comparator sorts them, so earlier
        // insertions never shift later targets. With A, B and C unplaced and D at cellX 1, the
        // result is A, D, B, C.
        for (Iterator<ItemInfo> iterator = list.iterator(); iterator.hasNext();) {
            ItemInfo itemInfo = iterator.next();
            if (itemInfo.cellX != -1) {
                iterator.remove();
                indexedList.add(itemInfo);
            }
        }
        Context context = LauncherApplication.getInstance();
        for (ItemInfo itemInfo : indexedList) {
            try {
                // An index outside the list, such as cellX 7 with three items, throws. The item is
                // then appended, its cellX is set to the new end (3), and the change is written
                // back.
                list.add(itemInfo.cellX, itemInfo);
            } catch (IndexOutOfBoundsException e) {
                // data corrupt, reset cellX
                itemInfo.cellX = list.size();
                LauncherModel.updateItemInDatabase(context, itemInfo);
                list.add(itemInfo);
            }
        }
    }

    public synchronized static void sortFolderContents(List<ItemInfo> list) {
        // Uses a fresh name comparator instead of the user's chosen type, then applies the same
        // cellX reinsertion; sort exceptions are not caught here.
        sort(list, SORT_BY_NAME);

        ArrayList<ItemInfo> indexedList = new ArrayList<ItemInfo>();
        for (Iterator<ItemInfo> iterator = list.iterator(); iterator.hasNext();) {
            ItemInfo itemInfo = iterator.next();
            if (itemInfo.cellX != -1) {
                iterator.remove();
                indexedList.add(itemInfo);
            }
        }
        Context context = LauncherApplication.getInstance();
        for (ItemInfo itemInfo : indexedList) {
            try {
                list.add(itemInfo.cellX, itemInfo);
            } catch (IndexOutOfBoundsException e) {
                // data corrupt, reset cellX
                itemInfo.cellX = list.size();
                LauncherModel.updateItemInDatabase(context, itemInfo);
                list.add(itemInfo);
            }
        }
    }
    
    /**
     * Builds a new comparator on each call and leaves the stored sort type untouched.
     */
    public synchronized static void sort(List<? extends ItemInfo> list, int sortType) {
        ItemComparator comparator = createItemComparator(sortType);
        Collections.sort(list, comparator);
    }

    public static abstract class ItemComparator implements Comparator<ItemInfo> {

        @Override
        public int compare(ItemInfo lhs, ItemInfo rhs) {
            // Placed items sort after unplaced ones, and among themselves by cellX. When only rhs
            // is placed, the initial -1 stands, so lhs comes first. Unplaced pairs go by itemType,
            // highest first: types 1 and 0 give 0 - 1 = -1. The subclass rule breaks ties.
            int typedis = -1;
            if (lhs.cellX != -1) {
                if (rhs.cellX != -1) {
                    typedis = lhs.cellX - rhs.cellX;
                } else {
                    typedis = 1;
                }
            } else if (rhs.cellX == -1) {
                typedis = rhs.itemType - lhs.itemType;
                if (typedis == 0) {
                    typedis = compareImpl(lhs, rhs);
                }
            }
            return typedis;
        }

        protected abstract int compareImpl(ItemInfo lhs, ItemInfo rhs);
    }

    private static class ItemComparatorByName extends ItemComparator {
    	
        private Collator mCollator;

        public ItemComparatorByName() {
            mCollator = Collator.getInstance();
        }

        @Override
        protected int compareImpl(ItemInfo lhs, ItemInfo rhs) {
            // The Collator compares the items' toString text by the default locale's rules rather
            // than by raw character codes.
            return mCollator.compare(lhs.toString(), rhs.toString());
        }
    }

    private static class ItemComparatorByInstallInDesc extends ItemComparator {
 
        @Override
        protected int compareImpl(ItemInfo lhs, ItemInfo rhs) {
            // The long time difference is clamped to -1..1 before the int cast, so a gap of
            // 5,000,000,000 becomes 1 instead of a wrapped value. Newer items come first.
            return (int) Math.min(1, Math.max(-1, rhs.createTime -
                    lhs.createTime));
        }
    }

    private static class ItemComparatorByInstallInAsce extends ItemComparator {
    	 
        @Override
        protected int compareImpl(ItemInfo lhs, ItemInfo rhs) {
            // Same clamping as the descending order, with the operands swapped so older items come
            // first.
            return (int) Math.min(1, Math.max(-1, lhs.createTime -
                    rhs.createTime));
        }
    }

    private static class ItemComparatorByUsage extends ItemComparator {
    
        @Override
        protected int compareImpl(ItemInfo lhs, ItemInfo rhs) {
            // Higher usage counts sort first.
            return rhs.usage - lhs.usage;
        }
    }
}
