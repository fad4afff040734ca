/*
 * Formats prices for pay screens: cent amounts become yuan strings rounded half-up to two
 * decimals, with a trailing .00 dropped. The bean checks and limits return fixed values.
 */
package com.melnodex.child.story.pay;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.view.tag.TagView;

import java.math.BigDecimal;

public class PayUtils {

    public final static int BUY_TYPE_ALBUM = 1;
    public final static int BUY_TYPE_SINGLE = 2;

    public static boolean isVipOnly(CommonBean bean){
        return false;
    }

    public static boolean isFree(CommonBean bean){
        return false;
    }

    /**
     * Example: 2.0 becomes 2.00 and then 2, while 1.5 stays 1.50, since only a .00 ending is
     * removed.
     */
    private static String formatAmount(double amount) {
        BigDecimal bg = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP);
        String result = bg.toString();
        if (result.length() > 3) { // 1.00最小长度，需要大于3
            char c3 = result.charAt(result.length() - 3);
            if (c3 == '.') {
                char c2 = result.charAt(result.length() - 2);
                char c1 = result.charAt(result.length() - 1);
                if (c2 == '0' && c1 == '0') {
                    // 删除末尾的点和两个0
                    result = result.substring(0, result.length() - 3);
                }
            }
        }
        return result;
    }

    public static boolean isEqual(double left, double right) {
        // Treats values within 0.000001 of each other as equal instead of comparing doubles
        // exactly.
        return Math.abs(left - right) < 0.000001;
    }

    public static String formatCents(int price) {
        // Example: 1990 cents gives 19.9 and prints as 19.90; 1000 gives 10.
        double yuan = price * 1.0 / 100;
        return formatAmount(yuan);
    }

    public static int getPriceLimit(CommonBean bean) {
        return 8;
    }


    public static int getTagLimit(CommonBean bean) {
        return getPriceLimit(bean);
    }

    /**
     * Only clears the view's tags when either bean is null; with both present the view is left as
     * it is.
     */
    public static void refreshTags(CommonBean bean, CommonBean parentBean, TagView view){
        if(parentBean == null || bean == null){
            view.setTags(null);
        }
    }
}
