/*
 * Supplies HomeFragment pages for a ViewPager laid out as a loop. With n > 1 addresses, a copy of
 * the last address sits before the first and a copy of the first sits after the last, giving n + 2
 * pages. Fragments are created lazily in getItem and kept in registeredFragments by page position.
 * loadData reloads an already created real page with its address and ads. A list of zero or one
 * address gets no mirror pages.
 */
package com.ralretra.weatherwidget.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.ralretra.weatherwidget.fragments.HomeFragment;
import com.ralretra.weatherwidget.models.Location.Address;

import java.util.ArrayList;

public class AdapterPagerWeather extends FragmentStatePagerAdapter {
    private ArrayList<Address> arrAddress = new ArrayList<>();
    private boolean reloadAd = true;
    SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public AdapterPagerWeather(FragmentManager fm, ArrayList<Address> arrAddress) {
        super(fm);
        this.arrAddress = arrAddress;
        if (arrAddress == null) {
            this.arrAddress = new ArrayList<>();
        }
        initPagerFragments();
    }

    /**
     * Filling every slot with null marks each page as not yet created, and getItem fills a slot on
     * its first request.
     */
    private void initPagerFragments() {
        registeredFragments.clear();
        int itemsSize = arrAddress.size();
        int realItemSize = itemsSize > 1 ? itemsSize + 2 : itemsSize;
        for (int i = 0; i < realItemSize; i++) {
            registeredFragments.put(i, null);
        }
    }

    @Override
    public Fragment getItem(int position) {
        boolean loadNow = true;
        Address addressItem;
        int itemSize = arrAddress.size();

        int p;
        // Example with three addresses: pages 0 to 4 map to addresses 2, 0, 1, 2, 0. With one
        // address, the single page 0 maps to itemSize - 1 = 0.
        if (position == 0) {// scroll  to last  Item
            p = itemSize - 1;
        } else if (position == itemSize + 1) { //scroll to first Item
            p = 0;
        } else { //normal
            p = position - 1;
        }

        if (registeredFragments.get(position) == null) {
            addressItem = arrAddress.get(p);
            // The second argument to newIntances is false only for page 1, the first real page of
            // a looping list. Every other page, including a lone page 0, gets true.
            boolean flagSwipe = position != 1;
            registeredFragments.put(position, HomeFragment.newIntances(addressItem, (flagSwipe && loadNow)));
        }

        return registeredFragments.get(position);
    }


    @Override
    public int getCount() {
        int numItem = arrAddress.size();
        if (numItem > 1) {
            numItem += 2;
        }
        return numItem;
    }

    public void loadData(int position) {
        Address addressItem;

        int itemSize = arrAddress.size();
        boolean reLoadData;
        int p;

        // The two mirror pages are never reloaded; only real pages get fresh data and ads. A lone
        // page at 0 is real. p == 0 tells the fragment it is showing the first address.
        if (position == 0) {// scroll  to last  Item
            reLoadData = itemSize == 1;
            p = itemSize - 1;
        } else if (position == itemSize + 1) { //scroll to first Item
            reLoadData = false;
            p = 0;
        } else { //normal
            reLoadData = true;
            p = position - 1;
        }
        // Pages not yet created by getItem are skipped, so a call for a position never visited
        // does nothing.
        if (registeredFragments.get(position) != null && reLoadData) {
            addressItem = arrAddress.get(p);
            HomeFragment homeFragment = ((HomeFragment) registeredFragments.get(position));
            homeFragment.reLoadData(addressItem, p == 0);
            homeFragment.loadAdvertisements();
        }


    }

    /**
     * Get size of data Real
     */
    public int getRealCount() {
        // The number of addresses, without the two mirror pages that getCount adds.
        return arrAddress == null ? 0 : arrAddress.size();
    }
}
