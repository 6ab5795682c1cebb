/*
 * Moves the currency symbol of a price string behind the amount, but only for the currency codes
 * listed in a static table. getTransferPrice checks the code through targetCurrencyCode and falls
 * back to the raw string on any exception.
 */
package com.velsavik.sdk.googleplay.billing.utils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PriceUtils {

    /**
     * Only the keys are read, through containsKey. The symbol values are never looked up by the
     * shown code.
     */
    private static final HashMap<String, String> transferFormat = new HashMap<>();

    static {
        transferFormat.put("CZK", "Kč"); //捷克克朗
        transferFormat.put("EUR", "€"); //欧元
        transferFormat.put("HUF", "Ft"); //匈牙利福林
        transferFormat.put("MAD", "د.م."); //摩洛哥迪拉姆
        transferFormat.put("PLN", "zł"); //波兰兹罗提
        transferFormat.put("RUB", "р."); //俄罗斯卢布
        transferFormat.put("SEK", "kr"); //瑞典克朗
        transferFormat.put("THB", "฿"); //泰铢
        transferFormat.put("VND", "₫"); //越南盾
    }

    /**
     * 转成这种格式：1,6 €
     *
     * @param rawPrice 价格
     */
    public static String getTransferPrice(String rawPrice, String currencyCode) {
        String finalPrice = rawPrice;
        // For codes outside the table, the result is rawPrice with ASCII letters removed. For
        // listed codes with a symbol match, the result is rebuilt from rawPrice itself, so any
        // letters there are kept. Example: "€1,60" with EUR splits into "" and "1,60", which gives
        // "1,60€".
        try {
            //去掉价格中的字母
            finalPrice = rawPrice.replaceAll("[a-zA-Z]", "");
            //先判断是否需要转换
            if (targetCurrencyCode(currencyCode)) {
                //按货币符号切割，取最后一段与原货币符号重新拼接
                String[] split = rawPrice.split("\\p{Sc}");
                //下面是取出原来的货币符号
                Pattern p = Pattern.compile("\\p{Sc}");//字符串中的是正则表达式
                Matcher m = p.matcher(rawPrice);
                if (m.find()) {
                    String group = m.group();
                    //再反向拼接 , 例如由$19.99 变成 19.99$
                    finalPrice = split[split.length - 1] + group;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A null rawPrice throws at replaceAll and ends up here, so the method returns an
            // empty string, never null.
            finalPrice = rawPrice == null ? "" : rawPrice;
        }
        return finalPrice;
    }

    private static boolean targetCurrencyCode(String currencyCode) {
        return transferFormat.containsKey(currencyCode);
    }

}
