package com.obrovex.android.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.home.HomeActivity;

/**
 * Task center: "read articles" and "do tasks". Opened for a result, a row finishes with
 * RESULT_OK and the int extra "tabindex" (0 home, 1 tasks); opened plainly, it opens that home tab.
 */
public class TaskCenterActivity extends BaseActivity {

    public static void openForResult(Fragment fragment, int code) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), TaskCenterActivity.class), code);
    }

    /**
     * Plain start with no result expected. newTask adds FLAG_ACTIVITY_NEW_TASK.
     */
    public static void open(Context context, boolean newTask) {
        Intent in = new Intent(context, TaskCenterActivity.class);
        if (newTask) {
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_center);
        ((TextView) findViewById(R.id.title_tv)).setText("任务中心");
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.read_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(0);
            }
        });
        findViewById(R.id.task_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(1);
            }
        });
    }

    private void choose(int tabIndex) {
        // getCallingActivity is null unless this screen was started for a result.
        if (getCallingActivity() == null) {
            HomeActivity.open(this, tabIndex);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("tabindex", tabIndex));
        }
        finish();
    }
}
