/*
 * Membership purchase screen: shows the user header and VIP expiry, loads a list of goods from the
 * API into a grid, and buys the selected one. A purchase needs the policy box checked and a
 * verification dialog answered correctly. selectedIndex is shared between loadGoods, which moves
 * it to the first recommended good, the grid click listener, the adapter's highlight and the
 * purchase call. The activity is registered with EventBus from onStart to onDestroy and handles
 * two sticky events: a VIP purchase prompts the user to join a support group, and a VIP change
 * refreshes the expiry text. Request failures and non-zero status codes show the base error view,
 * and onRetry reloads the goods.
 */
package com.melnodex.games.aiword.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.WordConfig;
import com.melnodex.games.aiword.http.ApiService;
import com.melnodex.games.aiword.http.ApiClient;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.model.ApiResult;
import com.melnodex.games.aiword.ui.model.Good;
import com.melnodex.games.aiword.ui.user.BookUserMgr;
import com.melnodex.games.aiword.ui.user.User;
import com.melnodex.games.aiword.ui.view.VerifyView;
import com.melnodex.games.aiword.ui.view.AlertDialogs;
import com.melnodex.games.aiword.ui.view.VerifyDialog;
import com.melnodex.games.aiword.utils.TimeUtils;
import com.melnodex.games.aiword.utils.ToastUtils2;
import com.melnodex.games.aiword.utils.ShareHelper;
import com.melnodex.games.aiword.utils.DisplayUtils;
import com.melnodex.games.aiword.utils.JsonUtils2;
import com.melnodex.games.aiword.utils.SoundPlayer;
import com.melnodex.games.aiword.utils.GoodsPurchaser;
import com.melnodex.games.aiword.utils.PolicyUtils;
import com.melnodex.games.aiword.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import events.UserEvents;

/**
 * 支付页面
 */
public class OrderActivity extends BaseActivity {
    /**
     * Replaced as a whole by the API's glist on success. It is empty until then, so the adapter
     * reports zero items.
     */
    private List<Good> goodsList = new ArrayList<>();
    /**
     * Index into goodsList of the highlighted good. It starts at 0, so the first good is selected
     * when none is marked recommended.
     */
    private int selectedIndex = 0;
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView vipTimeText;
    private GridView goodsGrid;
    private GoodsAdapter goodsAdapter;
    private FrameLayout buyLayout;
    /**
     * Created on the first purchase attempt and reused for later ones.
     */
    private VerifyDialog verifyDialog;
    private CheckBox policyCheckBox;
    private TextView policyText;
    private ScrollView scrollView;
    private View topView;
    private ConstraintLayout containerLayout;

    /**
     * Requests goods with the shared base parameters through Retrofit. The callback reads the raw
     * body and parses it with JsonUtils2 instead of a converter.
     */
    private void loadGoods() {
        showLoading();
        Map<String, Object> params = ApiClient.getBaseParams();
        ApiClient.getRetrofit().create(ApiService.class).getGoods(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissLoading();
                showErrorView();
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dismissLoading();
                // dismissLoading runs before this check, so the indicator is cleared even when the
                // result is then ignored.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (response.body() != null) {
                    try {
                        // The body is read once as a string. Any exception from reading or parsing
                        // is swallowed and ends at the error view below.
                        String result = response.body().string();
                        ApiResult apiResult = JsonUtils2.fromJson(result, ApiResult.class);
                        Log.i("goods", result);
                        // Status code 0 means success; any other code shows the error view.
                        if (apiResult.status.code == 0) {
                            goodsList = apiResult.glist;
                            // Picks the first good with rec set. For example, goods [A, B(rec),
                            // C(rec)] select index 1. If none is recommended, selectedIndex keeps
                            // its previous value.
                            for (int i = 0; i < goodsList.size(); i++) {
                                if (goodsList.get(i).rec) {
                                    selectedIndex = i;
                                    break;
                                }
                            }
                            // A new adapter is made on each load and stored in the field in the
                            // same expression, so the grid click listener can refresh it.
                            goodsGrid.setAdapter(goodsAdapter = new GoodsAdapter());
                            return;
                        } else {
                            showErrorView();
                            return;
                        }
                    } catch (Exception e) {
                    }
                }
                // Reached when the body is null or reading or parsing threw.
                showErrorView();
            }
        });
    }

    private void showVerifyDialog() {
        if (verifyDialog == null) {
            verifyDialog = new VerifyDialog(this);
        }
        SoundPlayer.getInstance().play(R.raw.help_unlock);
        // The listener is set again on every show, so it reads the current selectedIndex when the
        // answer arrives.
        verifyDialog.setOnAnsweredListener(new VerifyView.OnOptionClickedListener() {
            @Override
            public void onAnswered(boolean correct) {
                // A wrong answer leaves the dialog open. Only a correct answer closes it, starts
                // the purchase for the selected good's gid and stops the voice prompt.
                if (correct) {
                    verifyDialog.dismiss();
                    GoodsPurchaser.buy(goodsList.get(selectedIndex).gid, OrderActivity.this);
                    SoundPlayer.getInstance().stop();
                }
            }
        });
        verifyDialog.show(getWindow().getDecorView());
    }

    @Override
    protected void onRetry() {
        hideErrorView();
        loadGoods();
    }

    @Override
    public boolean isImmersive() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        avatarView = findViewById(R.id.iv_avatar);
        nicknameView = findViewById(R.id.tv_nickname);
        vipTimeText = findViewById(R.id.tv_viptime);
        topView = findViewById(R.id.view_top);
        scrollView = findViewById(R.id.scroll_view);
        User userInfo = BookUserMgr.getIns().getUser();
        Glide.with(this).load(userInfo.headpic).placeholder(R.drawable.default_avatar)
                .transform(new CircleCrop()).into(avatarView);
        nicknameView.setText(userInfo.name);
        goodsGrid = findViewById(R.id.gv_goods);
        buyLayout = findViewById(R.id.fl_buy);
        policyCheckBox = findViewById(R.id.cb_vip_policy);
        policyText = findViewById(R.id.tv_vip_policy);
        containerLayout = findViewById(R.id.cl_container);
        // Expiry text is set only for a VIP with a non-empty viptime, so otherwise the layout's
        // own text stays. DateUtils.isPermanent chooses between the permanent label and the
        // expiry-date format.
        if (userInfo.isVip && !TextUtils.isEmpty(userInfo.viptime)) {
            if (DateUtils.isPermanent(userInfo.viptime)) {
                vipTimeText.setText("永久VIP");
            } else {
                vipTimeText.setText(String.format(Locale.getDefault(), "VIP：%s到期", userInfo.viptime));
            }
        }

        String fullStr = getString(R.string.agree_vip_policy);
        String policyStr = getString(R.string.vip_policy);
        // The policy phrase is found inside the full agreement sentence, so vip_policy must occur
        // within agree_vip_policy. Only that range becomes clickable and blue; for example, a
        // phrase starting at index 5 with 8 characters gets spans from 5 to 13.
        int beginIndex = fullStr.indexOf(policyStr);
        SpannableString ss = new SpannableString(fullStr);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PolicyUtils.open(OrderActivity.this, getString(R.string.vip_policy2), PolicyUtils.getVipPolicyUrl());
            }
        };
        ss.setSpan(clickableSpan, beginIndex, beginIndex + policyStr.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.c_00aaff));
        ss.setSpan(span, beginIndex, beginIndex + policyStr.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed for taps on the ClickableSpan to reach its onClick.
        policyText.setMovementMethod(new LinkMovementMethod());
        policyText.setText(ss);

        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The top bar fades in with scrolling: alpha is scrollY divided by the top view's
                // height. For example, 60 px of scroll with a 120 px bar gives 0.5, and unscrolled
                // gives 0.
                float progress = scrollY * 1f / topView.getHeight();
                topView.setAlpha(progress);
            }
        });

        goodsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Moves the selection and redraws the grid so only the tapped cell uses the
                // checked background.
                selectedIndex = position;
                goodsAdapter.notifyDataSetChanged();
            }
        });

        // 点击勾选框
        findViewById(R.id.view_check_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                policyCheckBox.setChecked(!policyCheckBox.isChecked());
            }
        });


        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadGoods();
        buyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Purchase gates run in order: policy accepted, then a selection, then the
                // verification dialog. Failing the first gate shows a toast and shakes the
                // checkbox.
                if (!policyCheckBox.isChecked()) {
                    ToastUtils2.show("请同意《会员服务协议》");
                    ShareHelper.shakeView(policyCheckBox);
                    return;
                }

                if (selectedIndex == -1) {
                    ToastUtils2.show("请选择您要购买的商品");
                    return;
                }
                showVerifyDialog();
            }
        });

        SoundPlayer.getInstance().play(R.raw.kaitongvip);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters here, to pair with the registration in onStart.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, so the isRegistered check stops a second
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Sticky subscription: a BuyVipEvent posted before this activity registered is still delivered
     * when registration happens.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBuyVip(UserEvents.BuyVipEvent event) {
        new AlertDialogs.Builder(this).setTitle("加入会员 QQ 群").setCancelable(true)
                .setMessage("VIP会员遇到的使用问题，我们将优先解决。")
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("加入QQ群", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // When the group link cannot be opened, a toast asks the user to check
                        // that the app is installed.
                        if (!openQqGroup(WordConfig.config.qq_group_key)) {
                            ToastUtils2.show("打开失败，请检查是否安装QQ");
                        }
                    }
                })
                .create().show();
    }

    /**
     * Appends the key to a fixed deep-link URI and starts an intent that carries only that URI. It
     * returns false when startActivity throws, for example when no app handles the link.
     */
    public boolean openQqGroup(String key) {
        String url = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key;
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onVipChanged(UserEvents.VipChangedEvent event) {
        User userInfo = BookUserMgr.getIns().getUser();
        if (userInfo.isVip && !TextUtils.isEmpty(userInfo.viptime)) {
            if (DateUtils.isPermanent(userInfo.viptime)) {
                vipTimeText.setText("永久VIP");
            } else {
                vipTimeText.setText(String.format(Locale.getDefault(), "VIP：%s到期", userInfo.viptime));
            }
        }
    }

    /**
     * getItem returns null and getItemId returns 0; the click listener uses the position directly,
     * and getView reads goodsList.
     */
    private class GoodsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return goodsList == null ? 0 : goodsList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on each call and convertView is ignored, so the selection
            // background is always set from scratch.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_good,
                    parent, false);
            ConstraintLayout containerLayout = convertView.findViewById(R.id.cl_container);
            if (selectedIndex == position) {
                containerLayout.setBackgroundResource(R.drawable.bg_goods_checked);
            } else {
                containerLayout.setBackgroundResource(R.drawable.bg_goods_normal);
            }
            TextView goodNameText = convertView.findViewById(R.id.tv_good_name);
            TextView priceText = convertView.findViewById(R.id.tv_price);
            TextView descText = convertView.findViewById(R.id.tv_desc);
            Good good = goodsList.get(position);
            goodNameText.setText(good.name);
            descText.setText(good.desc);
            // formatPrice gives the number text, and getColoredText colors that part of the
            // string. The spans from 1 to length+1 cover the digits after the one-character
            // currency sign. For example, "￥19.9" gets size and bold on 1..5, so the digits are
            // 30sp bold and the sign keeps its default size.
            String costStr = TimeUtils.formatPrice(good.price);
            SpannableString spannableString = TimeUtils.getColoredText("￥" + costStr,
                    ContextCompat.getColor(context, R.color.c_ff5e00), "" + costStr);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(DisplayUtils.sp2px(context, 30), false);
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            spannableString.setSpan(sizeSpan, 1, costStr.length() + 1, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(boldSpan, 1, costStr.length() + 1, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            priceText.setText(spannableString);
            FrameLayout recLayout = convertView.findViewById(R.id.fl_rec);
            // INVISIBLE rather than GONE keeps the badge's layout space in cells that are not
            // recommended.
            recLayout.setVisibility(good.rec ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
