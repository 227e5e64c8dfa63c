package com.mycompany.wowtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mycompany.wowtv.ui.activity.CatsActivity;
import com.mycompany.wowtv.ui.activity.ChansActivity;

import org.junit.Test;

public class WatchTest extends AppHost {

    private static RecyclerView grid(android.app.Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    private static CatsActivity categories() {
        CatsActivity cats = start(CatsActivity.class);
        waitFor(() -> grid(cats) != null && grid(cats).getChildCount() > 0);
        return cats;
    }

    @Test
    public void browseCategoriesOfSpain() throws Exception {
        signIn("maria.garcia", "secreto1", "ES");
        CatsActivity cats = categories();
        RecyclerView grid = grid(cats);
        assertEquals(5, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getChildCount());
        assertEquals("Noticias", ((TextView) grid.getChildAt(0).findViewById(R.id.name)).getText().toString());
        waitFor(() -> ((ImageView) grid.getChildAt(2).findViewById(R.id.image)).getDrawable() != null);
    }

    @Test
    public void enterOnFocusedRowOpensChannels() throws Exception {
        signIn("maria.garcia", "secreto1", "ES");
        CatsActivity cats = categories();
        key(cats, KeyEvent.KEYCODE_ENTER);
        ChansActivity chans = next(cats, ChansActivity.class);
        assertEquals("Noticias", ((TextView) chans.findViewById(R.id.cntrName)).getText().toString());
    }
}
