package backend;

import com.ixtetix.flashloanzhdk.utils.MD5Util;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the backend stand-in: SMS codes, sign-in by code or password, and setting the password.
 * The codes sent are kept (mobile -> last code) so that a test reads one as a user reads the phone.
 */
public class UserApi {
    private static final Map<String, String> codes = new HashMap<>();
    /** mobile -> MD5 of the password set for it. */
    private static final Map<String, String> passwords = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    /** The last code sent to the mobile and not used yet, or null. */
    public static String codeSentTo(LoanServer server, String mobile) {
        synchronized (server) {
            return codes.get(mobile);
        }
    }

    static void install(final LoanServer server) {
        final JSONObject share = LoanServer.data("login.json").optJSONObject("share");
        server.files.put("share.png", LoanServer.file("share.png"));

        server.route("user/smscode", call -> {
            String mobile = call.param("mobile");
            if (!mobile.matches("1[3-9]\\d{9}")) {
                return LoanServer.Reply.fail(2001, "手机号格式不正确");
            }
            codes.put(mobile, String.format("%04d", random.nextInt(10000)));
            return LoanServer.Reply.ok(null);
        });

        // checksms, or passwd with is_note_code=1; answers the user's record, its login data and the share
        server.route("user/signin", call -> {
            String mobile = call.param("mobile");
            if ("1".equals(call.param("is_note_code"))) {
                String password = passwords.get(mobile);
                if (password == null || !password.equals(MD5Util.md5(call.param("passwd")))) {
                    return LoanServer.Reply.fail(2003, "手机号或密码错误");
                }
            } else if (!useCode(mobile, call.param("checksms"))) {
                return LoanServer.Reply.fail(2002, "验证码错误");
            }
            JSONObject user = server.userFor(mobile);
            JSONObject userdata = new JSONObject();
            for (String name : new String[]{"uid", "tel", "is_passwd", "matching_xd", "user_status", "loan_cnt"}) {
                userdata.put(name, user.opt(name));
            }
            JSONObject shareData = new JSONObject(share.toString())
                    .put("share_img", LoanServer.url(share.optString("share_img")))
                    .put("jump_url", LoanServer.url(share.optString("jump_url")));
            return LoanServer.Reply.ok(new JSONObject().put("userinfo", MeApi.info(user)).put("userdata", userdata)
                    .put("share", shareData));
        });

        server.route("user/setpassword", call -> {
            String mobile = call.param("mobile");
            String password = call.param("passwd");
            if (password.length() < 8 || password.length() > 12) {
                return LoanServer.Reply.fail(2004, "密码须为8-12位");
            }
            if (!useCode(mobile, call.param("checksms"))) {
                return LoanServer.Reply.fail(2002, "验证码错误");
            }
            passwords.put(mobile, MD5Util.md5(password));
            JSONObject user = server.userFor(mobile).put("is_passwd", 1);
            return LoanServer.Reply.ok(new JSONObject().put("uid", user.getInt("uid")));
        });
    }

    /** True when the code is the one sent to the mobile; a code serves once. */
    private static boolean useCode(String mobile, String code) {
        if (code.isEmpty() || !code.equals(codes.get(mobile))) {
            return false;
        }
        codes.remove(mobile);
        return true;
    }
}
