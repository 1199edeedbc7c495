/*
 * Hosts the already-measured and not-measured patient lists in R.id.view_content and switches
 * between them from the title bar. The already-measured list is shown first, and each switch swaps
 * the title and the right-button label and listener so that the button always leads to the other
 * list. Each fragment is created once, on first use, and kept in a field. setFragment shows a
 * fragment that is still added; otherwise it replaces the container content with it.
 */
package com.privavo.doctor.ui.patient;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.privavo.doctor.ui.BaseActivity;
import com.valvidor.doctor.R;

public class OverviewGlucoseActivity extends BaseActivity {

    private AlreadyMeasureFragment alreadyMeasureFragment;
    private NoMeasureFragment noMeasureFragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overview_activity);
        setRight("未测列表",noOnClickListener);
        setTitle("已测列表",alreadyOnClickListener);
        setLeft(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        if (alreadyMeasureFragment==null){
            alreadyMeasureFragment = new AlreadyMeasureFragment();
        }
        setFragment(alreadyMeasureFragment);
    }

    /**
     * Switches to the not-measured list and rewires the right button to switch back.
     */
    private View.OnClickListener noOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (noMeasureFragment==null){
                noMeasureFragment = new NoMeasureFragment();
            }
            setFragment(noMeasureFragment);
            setTitle("未测列表",null);
            setRight("已测列表",alreadyOnClickListener);
        }
    };

    private View.OnClickListener alreadyOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (alreadyMeasureFragment==null){
                alreadyMeasureFragment = new AlreadyMeasureFragment();
            }
            setFragment(alreadyMeasureFragment);
            setTitle("已测列表",null);
            setRight("未测列表",noOnClickListener);
        }
    };

    /**
     * replace removes the fragment currently in the container, so switching back finds isAdded
     * false and replaces again. The kept instance then rebuilds its view and, for
     * NoMeasureFragment, reloads its list in onActivityCreated.
     */
    private synchronized void setFragment(Fragment fragment){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (fragment.isAdded()){
            transaction.show(fragment);
        }else{
            transaction.replace(R.id.view_content,fragment);
        }
        // commitAllowingStateLoss does not throw when called after the activity state is saved,
        // but that change may be lost on restore.
        transaction.commitAllowingStateLoss();
    }
}
