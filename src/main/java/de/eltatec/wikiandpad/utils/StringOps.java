/*
 * Static string helpers for a wiki app: repeating, joining and counting strings, converting line
 * endings, URL quoting, a private `%XX`/`@XXXX` escape format, random and MD5-based identifiers,
 * UTF-8 file reading, replace-by-rename file writing, boolean parsing and a strftime-style date
 * formatter. The class holds no instance state. The shared mutable items are the public `random`
 * generator and the public, non-final `URL_RESERVED` set, which urlQuote consults on every call.
 * strQuote and strUnquote are a pair: strListToStr quotes each item with `=` added to the quote
 * set so the separator can't appear inside an item, and strToStrList splits and then reverses
 * that. Text read from disk is normalized to "\n" line endings through lineendToInternal.
 */
package de.eltatec.wikiandpad.utils;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

public class StringOps {

    public static final String DIGITS = "0123456789";

    public static final String UPPERCASE = "ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d0\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d8\u00d9\u00da\u00db\u00dc\u00dd\u00de\u0100\u0102\u0104\u0106\u0108\u010a\u010c\u010e\u0110\u0112\u0114\u0116\u0118\u011a\u011c\u011e\u0120\u0122\u0124\u0126\u0128\u012a\u012c\u012e\u0130\u0132\u0134\u0136\u0139\u013b\u013d\u013f\u0141\u0143\u0145\u0147\u014a\u014c\u014e\u0150\u0152\u0154\u0156\u0158\u015a\u015c\u015e\u0160\u0162\u0164\u0166\u0168\u016a\u016c\u016e\u0170\u0172\u0174\u0176\u0178\u0179\u017b\u017d\u0181\u0182\u0184\u0186\u0187\u0189\u018a\u018b\u018e\u018f\u0190\u0191\u0193\u0194\u0196\u0197\u0198\u019c\u019d\u019f\u01a0\u01a2\u01a4\u01a6\u01a7\u01a9\u01ac\u01ae\u01af\u01b1\u01b2\u01b3\u01b5\u01b7\u01b8\u01bc\u01c4\u01c7\u01ca\u01cd\u01cf\u01d1\u01d3\u01d5\u01d7\u01d9\u01db\u01de\u01e0\u01e2\u01e4\u01e6\u01e8\u01ea\u01ec\u01ee\u01f1\u01f4\u01f6\u01f7\u01f8\u01fa\u01fc\u01fe\u0200\u0202\u0204\u0206\u0208\u020a\u020c\u020e\u0210\u0212\u0214\u0216\u0218\u021a\u021c\u021e\u0220\u0222\u0224\u0226\u0228\u022a\u022c\u022e\u0230\u0232\u0386\u0388\u0389\u038a\u038c\u038e\u038f\u0391\u0392\u0393\u0394\u0395\u0396\u0397\u0398\u0399\u039a\u039b\u039c\u039d\u039e\u039f\u03a0\u03a1\u03a3\u03a4\u03a5\u03a6\u03a7\u03a8\u03a9\u03aa\u03ab\u03d2\u03d3\u03d4\u03d8\u03da\u03dc\u03de\u03e0\u03e2\u03e4\u03e6\u03e8\u03ea\u03ec\u03ee\u03f4\u0400\u0401\u0402\u0403\u0404\u0405\u0406\u0407\u0408\u0409\u040a\u040b\u040c\u040d\u040e\u040f\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0460\u0462\u0464\u0466\u0468\u046a\u046c\u046e\u0470\u0472\u0474\u0476\u0478\u047a\u047c\u047e\u0480\u048a\u048c\u048e\u0490\u0492\u0494\u0496\u0498\u049a\u049c\u049e\u04a0\u04a2\u04a4\u04a6\u04a8\u04aa\u04ac\u04ae\u04b0\u04b2\u04b4\u04b6\u04b8\u04ba\u04bc\u04be\u04c0\u04c1\u04c3\u04c5\u04c7\u04c9\u04cb\u04cd\u04d0\u04d2\u04d4\u04d6\u04d8\u04da\u04dc\u04de\u04e0\u04e2\u04e4\u04e6\u04e8\u04ea\u04ec\u04ee\u04f0\u04f2\u04f4\u04f8\u0500\u0502\u0504\u0506\u0508\u050a\u050c\u050e\u0531\u0532\u0533\u0534\u0535\u0536\u0537\u0538\u0539\u053a\u053b\u053c\u053d\u053e\u053f\u0540\u0541\u0542\u0543\u0544\u0545\u0546\u0547\u0548\u0549\u054a\u054b\u054c\u054d\u054e\u054f\u0550\u0551\u0552\u0553\u0554\u0555\u0556\u10a0\u10a1\u10a2\u10a3\u10a4\u10a5\u10a6\u10a7\u10a8\u10a9\u10aa\u10ab\u10ac\u10ad\u10ae\u10af\u10b0\u10b1\u10b2\u10b3\u10b4\u10b5\u10b6\u10b7\u10b8\u10b9\u10ba\u10bb\u10bc\u10bd\u10be\u10bf\u10c0\u10c1\u10c2\u10c3\u10c4\u10c5\u1e00\u1e02\u1e04\u1e06\u1e08\u1e0a\u1e0c\u1e0e\u1e10\u1e12\u1e14\u1e16\u1e18\u1e1a\u1e1c\u1e1e\u1e20\u1e22\u1e24\u1e26\u1e28\u1e2a\u1e2c\u1e2e\u1e30\u1e32\u1e34\u1e36\u1e38\u1e3a\u1e3c\u1e3e\u1e40\u1e42\u1e44\u1e46\u1e48\u1e4a\u1e4c\u1e4e\u1e50\u1e52\u1e54\u1e56\u1e58\u1e5a\u1e5c\u1e5e\u1e60\u1e62\u1e64\u1e66\u1e68\u1e6a\u1e6c\u1e6e\u1e70\u1e72\u1e74\u1e76\u1e78\u1e7a\u1e7c\u1e7e\u1e80\u1e82\u1e84\u1e86\u1e88\u1e8a\u1e8c\u1e8e\u1e90\u1e92\u1e94\u1ea0\u1ea2\u1ea4\u1ea6\u1ea8\u1eaa\u1eac\u1eae\u1eb0\u1eb2\u1eb4\u1eb6\u1eb8\u1eba\u1ebc\u1ebe\u1ec0\u1ec2\u1ec4\u1ec6\u1ec8\u1eca\u1ecc\u1ece\u1ed0\u1ed2\u1ed4\u1ed6\u1ed8\u1eda\u1edc\u1ede\u1ee0\u1ee2\u1ee4\u1ee6\u1ee8\u1eea\u1eec\u1eee\u1ef0\u1ef2\u1ef4\u1ef6\u1ef8\u1f08\u1f09\u1f0a\u1f0b\u1f0c\u1f0d\u1f0e\u1f0f\u1f18\u1f19\u1f1a\u1f1b\u1f1c\u1f1d\u1f28\u1f29\u1f2a\u1f2b\u1f2c\u1f2d\u1f2e\u1f2f\u1f38\u1f39\u1f3a\u1f3b\u1f3c\u1f3d\u1f3e\u1f3f\u1f48\u1f49\u1f4a\u1f4b\u1f4c\u1f4d\u1f59\u1f5b\u1f5d\u1f5f\u1f68\u1f69\u1f6a\u1f6b\u1f6c\u1f6d\u1f6e\u1f6f\u1fb8\u1fb9\u1fba\u1fbb\u1fc8\u1fc9\u1fca\u1fcb\u1fd8\u1fd9\u1fda\u1fdb\u1fe8\u1fe9\u1fea\u1feb\u1fec\u1ff8\u1ff9\u1ffa\u1ffb\u2102\u2107\u210b\u210c\u210d\u2110\u2111\u2112\u2115\u2119\u211a\u211b\u211c\u211d\u2124\u2126\u2128\u212a\u212b\u212c\u212d\u2130\u2131\u2133\u213e\u213f\u2145\uff21\uff22\uff23\uff24\uff25\uff26\uff27\uff28\uff29\uff2a\uff2b\uff2c\uff2d\uff2e\uff2f\uff30\uff31\uff32\uff33\uff34\uff35\uff36\uff37\uff38\uff39\uff3a";

    public static final String LOWERCASE = "abcdefghijklmnopqrstuvwxyz\u00aa\u00b5\u00ba\u00df\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f0\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f8\u00f9\u00fa\u00fb\u00fc\u00fd\u00fe\u00ff\u0101\u0103\u0105\u0107\u0109\u010b\u010d\u010f\u0111\u0113\u0115\u0117\u0119\u011b\u011d\u011f\u0121\u0123\u0125\u0127\u0129\u012b\u012d\u012f\u0131\u0133\u0135\u0137\u0138\u013a\u013c\u013e\u0140\u0142\u0144\u0146\u0148\u0149\u014b\u014d\u014f\u0151\u0153\u0155\u0157\u0159\u015b\u015d\u015f\u0161\u0163\u0165\u0167\u0169\u016b\u016d\u016f\u0171\u0173\u0175\u0177\u017a\u017c\u017e\u017f\u0180\u0183\u0185\u0188\u018c\u018d\u0192\u0195\u0199\u019a\u019b\u019e\u01a1\u01a3\u01a5\u01a8\u01aa\u01ab\u01ad\u01b0\u01b4\u01b6\u01b9\u01ba\u01bd\u01be\u01bf\u01c6\u01c9\u01cc\u01ce\u01d0\u01d2\u01d4\u01d6\u01d8\u01da\u01dc\u01dd\u01df\u01e1\u01e3\u01e5\u01e7\u01e9\u01eb\u01ed\u01ef\u01f0\u01f3\u01f5\u01f9\u01fb\u01fd\u01ff\u0201\u0203\u0205\u0207\u0209\u020b\u020d\u020f\u0211\u0213\u0215\u0217\u0219\u021b\u021d\u021f\u0223\u0225\u0227\u0229\u022b\u022d\u022f\u0231\u0233\u0250\u0251\u0252\u0253\u0254\u0255\u0256\u0257\u0258\u0259\u025a\u025b\u025c\u025d\u025e\u025f\u0260\u0261\u0262\u0263\u0264\u0265\u0266\u0267\u0268\u0269\u026a\u026b\u026c\u026d\u026e\u026f\u0270\u0271\u0272\u0273\u0274\u0275\u0276\u0277\u0278\u0279\u027a\u027b\u027c\u027d\u027e\u027f\u0280\u0281\u0282\u0283\u0284\u0285\u0286\u0287\u0288\u0289\u028a\u028b\u028c\u028d\u028e\u028f\u0290\u0291\u0292\u0293\u0294\u0295\u0296\u0297\u0298\u0299\u029a\u029b\u029c\u029d\u029e\u029f\u02a0\u02a1\u02a2\u02a3\u02a4\u02a5\u02a6\u02a7\u02a8\u02a9\u02aa\u02ab\u02ac\u02ad\u0390\u03ac\u03ad\u03ae\u03af\u03b0\u03b1\u03b2\u03b3\u03b4\u03b5\u03b6\u03b7\u03b8\u03b9\u03ba\u03bb\u03bc\u03bd\u03be\u03bf\u03c0\u03c1\u03c2\u03c3\u03c4\u03c5\u03c6\u03c7\u03c8\u03c9\u03ca\u03cb\u03cc\u03cd\u03ce\u03d0\u03d1\u03d5\u03d6\u03d7\u03d9\u03db\u03dd\u03df\u03e1\u03e3\u03e5\u03e7\u03e9\u03eb\u03ed\u03ef\u03f0\u03f1\u03f2\u03f3\u03f5\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f\u0450\u0451\u0452\u0453\u0454\u0455\u0456\u0457\u0458\u0459\u045a\u045b\u045c\u045d\u045e\u045f\u0461\u0463\u0465\u0467\u0469\u046b\u046d\u046f\u0471\u0473\u0475\u0477\u0479\u047b\u047d\u047f\u0481\u048b\u048d\u048f\u0491\u0493\u0495\u0497\u0499\u049b\u049d\u049f\u04a1\u04a3\u04a5\u04a7\u04a9\u04ab\u04ad\u04af\u04b1\u04b3\u04b5\u04b7\u04b9\u04bb\u04bd\u04bf\u04c2\u04c4\u04c6\u04c8\u04ca\u04cc\u04ce\u04d1\u04d3\u04d5\u04d7\u04d9\u04db\u04dd\u04df\u04e1\u04e3\u04e5\u04e7\u04e9\u04eb\u04ed\u04ef\u04f1\u04f3\u04f5\u04f9\u0501\u0503\u0505\u0507\u0509\u050b\u050d\u050f\u0561\u0562\u0563\u0564\u0565\u0566\u0567\u0568\u0569\u056a\u056b\u056c\u056d\u056e\u056f\u0570\u0571\u0572\u0573\u0574\u0575\u0576\u0577\u0578\u0579\u057a\u057b\u057c\u057d\u057e\u057f\u0580\u0581\u0582\u0583\u0584\u0585\u0586\u0587\u1e01\u1e03\u1e05\u1e07\u1e09\u1e0b\u1e0d\u1e0f\u1e11\u1e13\u1e15\u1e17\u1e19\u1e1b\u1e1d\u1e1f\u1e21\u1e23\u1e25\u1e27\u1e29\u1e2b\u1e2d\u1e2f\u1e31\u1e33\u1e35\u1e37\u1e39\u1e3b\u1e3d\u1e3f\u1e41\u1e43\u1e45\u1e47\u1e49\u1e4b\u1e4d\u1e4f\u1e51\u1e53\u1e55\u1e57\u1e59\u1e5b\u1e5d\u1e5f\u1e61\u1e63\u1e65\u1e67\u1e69\u1e6b\u1e6d\u1e6f\u1e71\u1e73\u1e75\u1e77\u1e79\u1e7b\u1e7d\u1e7f\u1e81\u1e83\u1e85\u1e87\u1e89\u1e8b\u1e8d\u1e8f\u1e91\u1e93\u1e95\u1e96\u1e97\u1e98\u1e99\u1e9a\u1e9b\u1ea1\u1ea3\u1ea5\u1ea7\u1ea9\u1eab\u1ead\u1eaf\u1eb1\u1eb3\u1eb5\u1eb7\u1eb9\u1ebb\u1ebd\u1ebf\u1ec1\u1ec3\u1ec5\u1ec7\u1ec9\u1ecb\u1ecd\u1ecf\u1ed1\u1ed3\u1ed5\u1ed7\u1ed9\u1edb\u1edd\u1edf\u1ee1\u1ee3\u1ee5\u1ee7\u1ee9\u1eeb\u1eed\u1eef\u1ef1\u1ef3\u1ef5\u1ef7\u1ef9\u1f00\u1f01\u1f02\u1f03\u1f04\u1f05\u1f06\u1f07\u1f10\u1f11\u1f12\u1f13\u1f14\u1f15\u1f20\u1f21\u1f22\u1f23\u1f24\u1f25\u1f26\u1f27\u1f30\u1f31\u1f32\u1f33\u1f34\u1f35\u1f36\u1f37\u1f40\u1f41\u1f42\u1f43\u1f44\u1f45\u1f50\u1f51\u1f52\u1f53\u1f54\u1f55\u1f56\u1f57\u1f60\u1f61\u1f62\u1f63\u1f64\u1f65\u1f66\u1f67\u1f70\u1f71\u1f72\u1f73\u1f74\u1f75\u1f76\u1f77\u1f78\u1f79\u1f7a\u1f7b\u1f7c\u1f7d\u1f80\u1f81\u1f82\u1f83\u1f84\u1f85\u1f86\u1f87\u1f90\u1f91\u1f92\u1f93\u1f94\u1f95\u1f96\u1f97\u1fa0\u1fa1\u1fa2\u1fa3\u1fa4\u1fa5\u1fa6\u1fa7\u1fb0\u1fb1\u1fb2\u1fb3\u1fb4\u1fb6\u1fb7\u1fbe\u1fc2\u1fc3\u1fc4\u1fc6\u1fc7\u1fd0\u1fd1\u1fd2\u1fd3\u1fd6\u1fd7\u1fe0\u1fe1\u1fe2\u1fe3\u1fe4\u1fe5\u1fe6\u1fe7\u1ff2\u1ff3\u1ff4\u1ff6\u1ff7\u2071\u207f\u210a\u210e\u210f\u2113\u212f\u2134\u2139\u213d\u2146\u2147\u2148\u2149\ufb00\ufb01\ufb02\ufb03\ufb04\ufb05\ufb06\ufb13\ufb14\ufb15\ufb16\ufb17\uff41\uff42\uff43\uff44\uff45\uff46\uff47\uff48\uff49\uff4a\uff4b\uff4c\uff4d\uff4e\uff4f\uff50\uff51\uff52\uff53\uff54\uff55\uff56\uff57\uff58\uff59\uff5a";

    /**
     * Both operands are compile-time constant strings, so this concatenation is folded into a
     * single constant, with the UPPERCASE characters first.
     */
    public static final String LETTERS = UPPERCASE + LOWERCASE;

    /**
     * Returns str repeated num times, e.g. ("ab", 3) gives "ababab". A num below 1 returns ""
     * before str is touched, so a null str is accepted in that case only.
     */
    public static String multiply(String str, int num) {
        if (num < 1 || str.length() == 0)
            return "";

        // The builder is presized to the exact final length, so appending never grows it.
        StringBuilder result = new StringBuilder(str.length() * num);
        for (int i = 0; i < num; ++i)
            result.append(str);
        return result.toString();
    }

    public static boolean notEmpty(String str) {
        return (str != null) && (str.length() > 0);
    }

    public static boolean isEmpty(String str) {
        return (str == null) || (str.length() == 0);
    }

    /**
     * Null-safe equality: two nulls are equal, and null against non-null is unequal in either
     * order, because String.equals(null) is false.
     */
    public static boolean equals(String s1, String s2) {
        if (s1 == null)
            return s2 == null;
        return s1.equals(s2);
    }

    // A regex that matches standard linebreak sequences \n, \r\n or just \r
    public static final Pattern LINEEND_SPLIT_RE = Pattern.compile("\\r\\n?|\\n");

    /**
     * Splits on every break form and rejoins with newLe. Because the regex tries "\r\n?" first,
     * "\r\n" counts as one break and not two. Example: "a\r\nb\r" with "\n" splits into ["a", "b",
     * ""] and gives "a\nb\n".
     */
    public static String convertLineEndings(String text, String newLe) {
        // A limit of -1 keeps trailing empty strings, so a final line break survives the
        // conversion instead of being dropped.
        String[] parts = LINEEND_SPLIT_RE.split(text, -1);
        return StringOps.strJoin(newLe, parts);
    }

    public static String lineendToInternal(String text) {
        return convertLineEndings(text, "\n");
    }

    /**
     * Characters urlQuote always escapes unless they are listed in its safe argument. The set is
     * public and mutable, so any change made to it affects every later call.
     */
    public static HashSet<Character> URL_RESERVED = new HashSet<Character>(
            Arrays.asList(';', '?', ':', '@', '&', '=', '+', ',', '/', '{', '}', '|', '\\', '^', '~', '[', ']', '`', '"', '%'));

    /**
     * Matches the escapes that strQuoteChar produces: `%` plus two characters from the union class
     * of 0-9, a-f and A-F, or `@` plus four of them.
     */
    protected static Pattern STR_UNQUOTE = Pattern.compile("%[[0-9][a-f][A-F]]{2}|@[[0-9][a-f][A-F]]{4}");

    public static String flexibleUrlUnquote(String url) {
        return Uri.decode(url);
    }

    /**
     * Escapes only the characters listed in toQuote and keeps every other character unchanged,
     * which is the opposite selection rule from urlQuote.
     */
    public static String urlQuoteSpecific(String s, String toQuote) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            if (toQuote.indexOf(c) != -1) {
                // Writes `%` plus the code in uppercase hex, zero-padded to at least two digits,
                // e.g. ';' (0x3B) becomes %3B.
                result.append(String.format(Locale.US, "%%%02X", (int) c));   // e.g. %1A or %93
            } else
                result.append(c);
        }
        return result.toString();
    }

    /* Given an url, do some heuristics to extract a pathname from it.
     * May raise exceptions.
     * If testFileType is true, a URL that is not a local file or wiki URL
     * raises an exception.
     */
    public static String pathnameFromUrl(String url, boolean testFileType) {
        if (url.startsWith("file:///") || url.startsWith("wiki:///"))
            url = url.substring(7);
        else if (url.startsWith("file:") || url.startsWith("wiki:"))
            url = url.substring(5);
        else if (testFileType) {
            // Reached only when testFileType is true. With false, a URL without a matching scheme
            // is kept whole and still goes through fragment removal, decoding and path resolution.
            throw new RuntimeException("Cannot convert non-local URL to pathname");
        }

        // A limit of 2 cuts at the first '#' only, and a URL without '#' is kept whole. The cut
        // happens before decoding, so an escaped %23 in the path survives as a literal '#'.
        url = url.split("#", 2)[0]; // Remove fragment part
        // getAbsolutePath resolves a relative remainder such as "notes/x" (from "file:notes/x")
        // against the process working directory.
        return new File(StringOps.flexibleUrlUnquote(url)).getAbsolutePath();
    }

    /**
     * Uses strict mode, so a URL that does not start with file: or wiki: raises a
     * RuntimeException.
     */
    public static String pathnameFromUrl(String url) {
        return pathnameFromUrl(url, true);
    }

    /*
     * Quote a string so it can be part of a URL. Not all reserved characters
     * are quoted by default, so for full URL quoting set safe = "".
     */
    public static String urlQuote(String s, String safe) {
        // Each char is kept when it is listed in safe, or when it is at or above '!' and not in
        // URL_RESERVED. Everything else is escaped. Example: urlQuote("a b/c?d", "/") gives
        // "a%20b/c%3Fd".
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            // Space and all control characters sort below '!', so they are always escaped unless
            // safe lists them. Non-ASCII characters that are not reserved are kept as they are.
            if ((safe.indexOf(c) != -1) || ((c >= '!') && !URL_RESERVED.contains(c))) {
                result.append(c);
            } else
                result.append(String.format("%%%02X", (int) c)); // e.g. %20 or %3F
        }
        return result.toString();
    }

    public static String urlQuote(String s) {
        return urlQuote(s, "/");
    }

    // Construct the url required for a pathname
    public static String urlFromPathname(String s) {
        return urlQuote(s, "/");
    }

    /** CHARACTER OPERATIONS **/

    public static String strQuoteChar(char c) {
        // A char below 256 fits in two hex digits, and any other char fits in four, because a char
        // never exceeds 0xFFFF. Example: '=' gives %3D and U+0416 gives @0416.
        if (c < 256)
            return String.format(Locale.US, "%%%02X", (int) c); // e.g. %1A
        return String.format(Locale.US, "@%04X", (int) c); // e.g. @1A9B
    }

    /** STRING OPERATIONS **/

    public static String strQuote(String txt, String toQuote) {
        StringBuilder result = new StringBuilder();
        // `%` and `@` start escapes in strUnquote, so leaving them raw would make a literal one be
        // read as an escape. Example: strQuote("a=b@c", "=") gives "a%3Db%40c".
        String s = toQuote + "%@"; // Always quote % and @
        for (int i = 0; i < txt.length(); ++i) {
            char c = txt.charAt(i);
            if (s.indexOf(c) > -1)
                result.append(strQuoteChar(c));
            else
                result.append(c);
        }
        return result.toString();
    }

    // Reverse of strQuote: decodes %XX and @XXXX sequences
    public static String strUnquote(String txt) {
        char c;
        String hex;
        int num;
        StringBuilder result = new StringBuilder();

        for (int i = 0; i < txt.length(); ++i) {
            c = txt.charAt(i);
            switch (c) {
                case '%':
                    // Takes the two characters after `%` as hex.
                    hex = txt.substring(i + 1, i + 3);
                    num = Integer.parseInt(hex, 16);
                    result.append((char) num);
                    // Skips the two consumed hex digits; the loop's own ++i then moves past them.
                    i += 2;
                    break;

                case '@':
                    // Takes four hex digits after `@`, and i += 4 together with the loop increment
                    // skips them, the same way as in the `%` case.
                    hex = txt.substring(i + 1, i + 5);
                    num = Integer.parseInt(hex, 16);
                    result.append((char) num);
                    i += 4;
                    break;

                default:
                    result.append(c);
            }
        }

        return result.toString();
    }

    // Split the string txt at = and unquote each part
    public static ArrayList<String> strToStrList(String txt) {
        String[] comps = txt.split("=", -1);
        ArrayList<String> result = new ArrayList<String>(comps.length);
        for (String comp : comps)
            result.add(strUnquote(comp));
        return result;
    }

    // Quote strings in list txt and join with =
    public static String strListToStr(List<String> txt) {
        ArrayList<String> comps = new ArrayList<String>(txt.size());
        for (String s : txt)
            comps.add(strQuote(s, "="));
        return strJoin("=", comps);
    }

    /** CRYPTOGRAPHY **/

    public static final String RNDBASESEQ = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";  // Base 36
    /**
     * One generator shared by every caller of createRandomString. It is public and non-final, so
     * it can be replaced, e.g. with a seeded instance for repeatable output.
     */
    public static Random random = new Random();

    /*
     * Create a random string of length l from RNDBASESEQ.
     */
    public static String createRandomString(int l) {
        // Each position draws uniformly from the 36 symbols of RNDBASESEQ. A length of 0 or less
        // gives "".
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < l; i++) {
            int r = random.nextInt(RNDBASESEQ.length());
            result.append(RNDBASESEQ.charAt(r));
        }
        return result.toString();
    }

    public static HashSet<Character> stringToSet(String s) {
        // The result holds each distinct character of s once, so duplicates collapse: "abca" gives
        // {a, b, c}.
        List<Character> lc = Arrays.asList(Utilities.castArrayNonPrimitive(s.toCharArray()));
        return new HashSet<Character>(lc);
    }

    public static String strJoin(List<String> list) {
        // Concatenates with no separator. Unlike the two-argument form, a null list throws
        // NullPointerException from the for-each loop.
        StringBuilder result = new StringBuilder();
        for (String s : list)
            result.append(s);
        return result.toString();
    }

    public static String strJoin(String between, List<String> list) {
        // A null list is treated like an empty one and gives "".
        if (list == null)
            return "";

        StringBuilder sb = new StringBuilder();
        // The separator is written only before the second and later items: ("," , [a, b, c]) gives
        // "a,b,c", a single item comes out alone, and a null item is appended as "null".
        boolean first = true;
        for (String item : list) {
            if (first)
                first = false;
            else
                sb.append(between);
            sb.append(item);
        }

        return sb.toString();
    }

    public static String strJoin(String between, String[] list) {
        // Arrays.asList rejects a null array with NullPointerException, so unlike the list form, a
        // null array does not map to "".
        return strJoin(between, Arrays.asList(list));
    }

    public static String strJoin(String[] list) {
        return strJoin(Arrays.asList(list));
    }

    // Convert every element to string before joining
    public static String strObjJoin(List<Object> list) {
        // Each element's toString is used, so a null element throws NullPointerException.
        List<String> slist = new ArrayList<String>(list.size());
        for (int i = 0; i < list.size(); ++i)
            slist.add(list.get(i).toString());
        return strJoin(slist);
    }

    // Convert every element to string before joining
    public static String strObjJoin(String between, List<Object> list) {
        List<String> slist = new ArrayList<String>(list.size());
        for (int i = 0; i < list.size(); ++i)
            slist.add(list.get(i).toString());
        return strJoin(between, slist);
    }

    /**
     * Counts matches, including overlapping ones, because each search restarts one character after
     * the previous match start: ("aaa", "aa") gives 2. An empty searchFor matches at every index
     * from 0 to length, so ("abc", "") gives 4.
     */
    public static int countOccurence(String searchIn, String searchFor) {
        int result = 0;
        int startPos = 0;
        while (true) {
            int found = searchIn.indexOf(searchFor, startPos);
            if (found == -1)
                break;

            ++result;
            // Advancing by 1 instead of by searchFor.length() is what allows overlapping matches
            // to be counted.
            startPos = found + 1;
        }

        return result;
    }

    // MD5 digest of the UTF-8 text in base 36, "0" on failure
    public static String getMd5B36ByString(String text) {
        String fallback = "0";
        MessageDigest digester;
        try {
            digester = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return fallback;
        }
        try {
            digester.update(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return fallback;
        }
        // The signum 1 makes the 128-bit digest a non-negative number, so no minus sign appears.
        // toString(36) drops leading zeros, so the length varies up to 25 characters. Uppercasing
        // uses Locale.US so the digits match the RNDBASESEQ alphabet.
        return new BigInteger(1, digester.digest()).toString(36).toUpperCase(Locale.US);
    }

    public static String getMd5B36ByString(String text, int fieldWidth) {
        // Fits the hash to fieldWidth. A longer result keeps its leading, most significant digits,
        // and a shorter one is left-padded with '0'. The failure value "0" with width 4 becomes
        // "0000". A negative width makes substring throw.
        String r = getMd5B36ByString(text);
        if (r.length() > fieldWidth) {
            r = r.substring(0, fieldWidth);
        } else if (r.length() < fieldWidth) {
            r = multiply("0", fieldWidth - r.length()) + r;
        }
        return r;
    }

    /**
     * Read an entire UTF-8 text file
     *
     * @param path the name of the file to read
     */
    public static String loadEntireTxtFile(String path) throws FileNotFoundException, IOException {
        // The byte stream opened here is closed in the finally block, also when reading or
        // decoding throws.
        FileInputStream is = new FileInputStream(path);
        try {
            // The UTF-8 decoder set up this way substitutes replacement characters for malformed
            // bytes instead of throwing.
            InputStreamReader isr = new InputStreamReader(is, Charset.forName("UTF-8"));
            char[] buffer = new char[8192];
            StringBuilder result = new StringBuilder();
            while (true) {
                // read returns how many chars were actually filled, so only that prefix of the
                // 8192-char buffer is appended. -1 marks the end of the stream.
                int bCount = isr.read(buffer);
                if (bCount == -1)
                    break;
                result.append(buffer, 0, bCount);
            }
            String strResult = result.toString();

            // Remove Byte Order Mark as Java seems to do it not itself
            while ((strResult.length() > 0) && (strResult.charAt(0) == 0xfeff))
                strResult = strResult.substring(1);

            // Line endings are normalized to "\n" after the BOM is removed, so callers see the
            // internal form whatever form the file used.
            return lineendToInternal(strResult);
        } finally {
            is.close();
        }
    }

    /**
     * Atomic "write file" operation using a temporary file which is renamed.
     *
     * @param filename filename of the file to write. The file will be overwritten without
     *                 warning.
     * @param content  the text content of the file to write.
     * @param textMode text mode flag passed on when writing the temporary file.
     */
    public static void writeEntireFile(String filename, String content, boolean textMode)
            throws IOException {
        // The path is made absolute first, so getParent gives the destination's directory even for
        // a bare filename. The temporary file is created there, keeping the rename inside one
        // directory.
        File dest = new File(filename).getAbsoluteFile();
        String basePath = dest.getParent();
        String suffix = "";
        try {
            // Derive the file extension
            String name = dest.getName();
            // The suffix is the text after the last dot: "report.txt" gives "txt", "Makefile"
            // gives "", and "a." gives "".
            int pos = name.lastIndexOf(".");
            if (pos == -1)
                suffix = "";
            else
                suffix = name.substring(pos + 1);
        } catch (IndexOutOfBoundsException e) {
            // Ignore. Then no extension given for the file.
        }

        // The full content is written to the temporary file before the destination is touched, so
        // a write failure leaves any existing file in place.
        String tempPath = FileUtils.createTempFile(content, suffix, basePath, null, textMode);

        // The existing file is deleted first because File.renameTo may refuse to replace an
        // existing target on some platforms. If the rename then fails, the content exists only at
        // tempPath, which the exception message names.
        if (dest.exists()) {
            if (!dest.delete())
                throw new IOException(String.format("Couldn't delete existing file %s",
                        dest.getAbsolutePath()));
        }

        if (new File(tempPath).renameTo(dest))
            return;
        throw new IOException(String.format("Couldn't rename temp file %s to %s", tempPath,
                dest.getAbsolutePath()));
    }

    protected static final List<String> TRUE_STRINGS = Arrays.asList("true", "yes", "on");
    protected static final List<String> FALSE_STRINGS = Arrays.asList("false", "no", "off");

    /**
     * Convert a string to a boolean using the strings true, yes, on, false,
     * no, off and as number conversion
     */
    public static boolean strToBool(String s, boolean defValue) {
        // A number is tried first, so any non-zero integer is true: "2" and "-1" give true and "0"
        // gives false. Then the lower-cased words are checked, so "On" gives true. Anything else
        // keeps defValue, including null, " yes" (not trimmed) and integers too large for int.
        if (s != null) {
            try {
                defValue = Integer.parseInt(s) != 0;
            } catch (NumberFormatException e) {
                s = s.toLowerCase();
                if (TRUE_STRINGS.contains(s))
                    defValue = true;
                else if (FALSE_STRINGS.contains(s))
                    defValue = false;
            }
        }

        return defValue;
    }

    /**
     * Translation table for strftime or Java's SimpleDateFormat
     */
    public static final HashMap<Character, String> TS_TRANSLATE
            = new HashMapBuilder<Character, String>()
            .put('a', "E")
            .put('A', "EEEE")
            .put('b', "MMM")
            .put('B', "MMMM")
            .put('d', "dd")
            .put('f', "'000000'")
            .put('H', "HH")
            .put('I', "hh")
            .put('j', "DDD")
            .put('m', "MM")
            .put('M', "mm")
            .put('p', "a")
            .put('S', "ss")
            .put('y', "yy")
            .put('Y', "yyyy")
            .put('z', "Z")
            .put('Z', "z")
            .put('%', "'%'")
            .getHashMap();

    /**
     * replacement format function, basically a simpler replacement for
     * libc strftime
     *
     * @param timestamp the time to format, the current time if null
     */
    public static String strftime(String frmStr, Date timestamp) {
        // A null timestamp means the current time.
        if (timestamp == null)
            timestamp = new Date();

        // Two flags form a small state machine. After a backslash the next char is literal, except
        // that 'n' gives a newline. After '%' the next char is a directive. A lone '\\' or '%' at
        // the very end produces no output.
        boolean backslash = false;
        boolean percent = false;
        StringBuilder result = new StringBuilder();
        // The calendar is set once and used only for the %U and %W week numbers.
        Calendar cal = Calendar.getInstance();
        cal.setTime(timestamp);

        for (int i = 0; i < frmStr.length(); i++) {
            char c = frmStr.charAt(i);
            if (backslash) {
                backslash = false;
                switch (c) {
                    case 'n':
                        result.append('\n');
                        break;

                    default:
                        result.append(c);
                }
            } else if (percent) {
                percent = false;
                // Letters found in TS_TRANSLATE are mapped to SimpleDateFormat patterns and
                // formatted with the default locale and time zone. Example: "%H:%M" at 9:05 gives
                // "09:05". The quoted patterns for %f and %% print "000000" and "%".
                String fs = TS_TRANSLATE.get(c);
                if (fs != null) {
                    result.append(new SimpleDateFormat(fs).format(timestamp));
                } else {
                    switch (c) {
                        case 'U':
                            // Setting the first weekday changes the shared calendar, and each %U
                            // or %W sets it again, so the order of directives in the string does
                            // not matter.
                            cal.setFirstDayOfWeek(Calendar.SUNDAY);
                            // The week number comes from Calendar rules and is zero-padded to
                            // three digits, e.g. week 7 gives "007".
                            result.append(String.format("%03d", cal.get(Calendar.WEEK_OF_YEAR)));
                            break;

                        case 'W':
                            cal.setFirstDayOfWeek(Calendar.MONDAY);
                            result.append(String.format("%03d", cal.get(Calendar.WEEK_OF_YEAR)));
                            break;

                        case 'X':
                            // %X, %c and %x use the default-style time, date-time and date formats
                            // of the default locale.
                            result.append(DateFormat.getTimeInstance().format(timestamp));
                            break;

                        case 'c':
                            result.append(DateFormat.getDateTimeInstance().format(timestamp));
                            break;

                        case 'x':
                            result.append(DateFormat.getDateInstance().format(timestamp));
                            break;

                        // An unknown directive prints just the letter, without the '%': "%Q" gives
                        // "Q".
                        default:
                            result.append(c);
                    }
                }
            } else // Not in backslash or percent state
            {
                // Outside an escape, '\\' and '%' only switch state and print nothing themselves.
                // Every other character is copied through.
                switch (c) {
                    case '\\':
                        backslash = true;
                        break;

                    case '%':
                        percent = true;
                        break;

                    default:
                        result.append(c);
                }
            }
        }

        return result.toString();
    }
}
