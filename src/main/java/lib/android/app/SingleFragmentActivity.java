package lib.android.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import rs.lib.mp.thread.ThreadController;

/**
 * An activity that shows one fragment: doCreate sets the content view, then the fragment made by
 * doCreateFragment is put into the container (once; a restored activity keeps its fragment).
 */
public abstract class SingleFragmentActivity<F extends Fragment> extends AppCompatActivity {
    protected final ThreadController controller;
    private final int containerId;

    public SingleFragmentActivity(ThreadController controller, int containerId) {
        this.controller = controller;
        this.containerId = containerId;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doCreate(savedInstanceState);
        if (getSupportFragmentManager().findFragmentById(containerId) == null) {
            getSupportFragmentManager().beginTransaction().add(containerId, doCreateFragment(savedInstanceState)).commitNow();
        }
    }

    protected void doCreate(Bundle savedInstanceState) {
    }

    protected abstract F doCreateFragment(Bundle savedInstanceState);
}
