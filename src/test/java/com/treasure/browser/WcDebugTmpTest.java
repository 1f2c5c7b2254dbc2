package com.treasure.browser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
@RunWith(RobolectricTestRunner.class)
public class WcDebugTmpTest {
    @Test public void dbg() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("HOSTS1 " + app.model.AdBlockManager.blockedHosts.domains.size());
        try { System.out.println("ASSET " + new String(a.getAssets().open("adblock_hosts.txt").readAllBytes()).length()); } catch (Exception e) { System.out.println("ASSETFAIL " + e); }
        app.model.AdBlockManager.loadBundledHosts(a);
        System.out.println("HOSTS2 " + app.model.AdBlockManager.blockedHosts.domains.size());
    }
}
