package cy.brirovex.mobilestore.app;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cy.brirovex.mobilestore.JobTest;
import cy.brirovex.mobilestore.R;

public class StartMainTest extends JobTest {

    @Test
    public void newInstallShowsWelcomeDialogWithServerIntroPages() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cy.brirovex.mobilestore");
        assertEquals(StartMain.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(StartMain.class, launch).setup();

        Dialog welcome = waitForDialog(d -> d.findViewById(R.id.jazzy_pager) != null);
        assertEquals("v1.0", text(welcome.getWindow().getDecorView(), R.id.tv_version));
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.jazzy_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Welcome", text(pager.getChildAt(0), R.id.wt));
    }
}
