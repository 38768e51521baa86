/*
 * Lists the app's tabs in order, pairing each with a position index and the BaseFragment subclass
 * that shows it.
 */
package com.galrifen.menu;

import com.galrifen.menu.advanced.AdvancedFragment;
import com.galrifen.menu.home.HomeFragment;
import com.galrifen.menu.internet.InternetFragment;
import com.galrifen.menu.parental.ParentalFragment;
import com.galrifen.menu.qos.QosFragment;
import com.galrifen.menu.suppport.SupportFragment;
import com.galrifen.menu.system.SystemFragment;
import com.galrifen.menu.wifi.WifiFragment;

public enum FragmentEnum {
    Home(0, HomeFragment.class),
    Internet(1, InternetFragment.class),
    WiFi(2, WifiFragment.class),
    QoS(3, QosFragment.class),
    Parental(4, ParentalFragment.class),
    Advance(5, AdvancedFragment.class),
    Support(6, SupportFragment.class),
    System(7, SystemFragment.class),
    ;

    /**
     * Every constant passes its own index, so the -1 default never survives construction; the
     * indexes 0 to 7 follow declaration order.
     */
    private int index = -1;

    public int getIndex() {
        return index;
    }

    private Class<? extends BaseFragment> fragment;

    FragmentEnum(int index, Class clazz) {
        this.index = index;
        this.fragment = clazz;
    }
}
