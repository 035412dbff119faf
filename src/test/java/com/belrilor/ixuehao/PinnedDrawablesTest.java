package com.belrilor.ixuehao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The guide, the main screen's tips and three lists show drawables by number ("drawable://<id>"). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PinnedDrawablesTest {

    @Test
    public void drawablesShownByNumberResolveAndDecode() {
        Object[][] pinned = {
                {"guide_campus", 2130838147}, {"guide_activity", 2130838145}, {"guide_jobs", 2130838153},
                {"guide_me", 2130838154}, {"main_tip_1", 2130838712}, {"main_tip_2", 2130838713},
                {"main_tip_3", 2130838714}, {"main_tip_4", 2130838715}, {"create_posts_tip", 2130838716},
                {"activity_list_no_poster_default", 2130837582}, {"chat_office_head", 2130837798},
                {"background", 2130837671},
        };
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (Object[] p : pinned) {
            int id = (Integer) p[1];
            assertEquals(p[0].toString(), id, res.getIdentifier((String) p[0], "drawable",
                    RuntimeEnvironment.getApplication().getPackageName()));
            Bitmap b = BitmapFactory.decodeResource(res, id);
            assertNotNull(p[0] + " does not decode", b);
        }
    }
}
