/*
 * Builds a two-line screen in code from the signed-in user that BookUserMgr holds. The summary
 * gives the known-character count and the rank as a percentage with one decimal place, and the
 * second line lists the known characters, looked up by id in HanziRepository. Without a user, only
 * a sign-in prompt is shown.
 */
package com.melnodex.games.aiword.ui.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.games.aiword.HanziRepository;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.model.Hanzi;
import com.melnodex.games.aiword.ui.user.BookUserMgr;
import com.melnodex.games.aiword.ui.user.User;

/** The placement test's result: how many characters the child knows, the rank, and which. */
public class TestThousandResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView summary = new TextView(this);
        TextView chars = new TextView(this);
        summary.setTextSize(20);
        chars.setTextSize(24);
        root.addView(summary);
        root.addView(chars);
        setContentView(root);
        User u = BookUserMgr.getIns().getUser();
        if (u == null) {
            summary.setText("请先登录");
            return;
        }
        // The rank is formatted to one decimal place, for example 87.25 prints as 87.3.
        summary.setText("识字量：" + u.getKnownHanziCount() + " 个，超过了 " + String.format("%.1f", u.rank) + "% 的小朋友");
        StringBuilder sb = new StringBuilder();
        for (Integer id : u.know) {
            Hanzi h = HanziRepository.getHanzi(id);
            // Ids the repository can't resolve are skipped, so the list can hold fewer characters
            // than the count shows.
            if (h != null) {
                sb.append(h.zi).append(' ');
            }
        }
        // trim removes the space left after the last character.
        chars.setText(sb.toString().trim());
    }
}
