// Stand-in for the QQ and Sina Weibo sign-in SDKs: no real OAuth; a dialog asks the account name and the token is made here.
package oauth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SignIn {

	public interface Listener {
		void onComplete(String name, String access_token, String openid, String expires_in);
	}

	public static void login(Context context, final String from, final Listener listener) {
		final EditText editName = new EditText(context);
		editName.setHint("账号");
		new AlertDialog.Builder(context)
				.setTitle(from.equals("qq") ? "QQ账号登录" : "新浪微博账号登录")
				.setView(editName)
				.setPositiveButton("授权", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = editName.getText().toString().trim();
						if (name.equals("")) {
							return;
						}
						// The same provider and account always give the same openid.
						String openid = UUID.nameUUIDFromBytes((from + ":" + name).getBytes(StandardCharsets.UTF_8))
								.toString().replace("-", "").toUpperCase();
						String token = UUID.randomUUID().toString().replace("-", "");
						listener.onComplete(name, token, openid, "7776000");
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
