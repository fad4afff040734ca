/*
 * Shows a user's home page by adding one of two list fragments to R.id.list_frag_layout, picked by
 * the PARAM_TYPE value that onCreate reads from the launching intent. start builds that intent
 * from a CommonBean and maps the bean's method to TYPE_MIX_AUDIO or TYPE_MIX_VIDEO. paramType
 * keeps its 1001 default only when no PARAM_TYPE extra arrives. Both the fragment choice and
 * getPageId depend on paramType, so the extras must be read before the fragment is created. The
 * static Instance is set in onCreate and cleared in onDestroy.
 */
package com.melnodex.child.story.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.activity.DdFragmentActivity;
import com.melnodex.child.story.ui.fragment.BaseLoadableFragment;
import com.melnodex.child.story.ui.frg.user.UserHomeFragment;
import com.melnodex.child.story.ui.frg.user.UserHomeSongFragment;

public class UserHomeActivityV2 extends DdFragmentActivity {

    public static final String PARAM_TYPE = "PARAM_TYPE";
    public static final int TYPE_MIX_AUDIO = 2001;
    public static final int TYPE_MIX_VIDEO = 2002;

    /**
     * 1001 selects UserHomeSongFragment and the superclass page id; start itself only ever sends
     * 2001 or 2002.
     */
    private int paramType = 1001;

    public static UserHomeActivityV2 Instance;

    /**
     * 加载内容Fragment
     */
    private void loadContentFragment(int rootId, long uid, String userName) {
        BaseLoadableFragment fragment;
        if (paramType == 1001) {
            fragment = UserHomeSongFragment.newInstance(rootId, uid, userName, getPageId());
        } else {
            fragment = UserHomeFragment.newInstance(uid, userName, getPageId(), paramType);
        }
        // commit() only schedules the transaction, so the fragment attaches after onCreate
        // returns, not during this call.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.list_frag_layout, fragment);
        fragmentTransaction.commit();
    }

    public static void start(Context context, CommonBean bean, int rootId) {
        Intent intent = new Intent(context, UserHomeActivityV2.class);
        intent.putExtra("uid", bean.createTime);
        intent.putExtra("name", bean.name);
        intent.putExtra("rootid", rootId);
        int type = TYPE_MIX_AUDIO;
        // Only a method of exactly 1001 (METHOD_USER_AUDIO) opens the audio mix. Every other value, including unknown
        // ones, falls through to the video mix.
        if (bean.method != 1001) {
            type = TYPE_MIX_VIDEO;
        }
        intent.putExtra(PARAM_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    public int getPageId() {
        // The mix types report page id 0, and fragments built for them receive that 0 through
        // loadContentFragment.
        return paramType != 1001 ? 0 : super.getPageId();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UmengShareHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_home_v2);

        // Cleared again in onDestroy, so other code reading it gets null once this screen is gone.
        Instance = this;

        long uid = 0;
        String userName = "多多用户";
        int rootId = 0;

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                uid = bundle.getLong("uid", 0);
                // Without a "name" extra this yields null rather than the default above; the
                // default only survives when the intent has no extras at all.
                userName = bundle.getString("name");
                rootId = bundle.getInt("rootid", 0);
                paramType = bundle.getInt(PARAM_TYPE, 1001);
            }
        }

        // Runs after the extras are read because paramType decides which fragment and which page
        // id are used.
        loadContentFragment(rootId, uid, userName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Instance = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected int getMinSdkVersion() {
        return 23;
    }
}
