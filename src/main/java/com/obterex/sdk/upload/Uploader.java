/*
 * Posts one avatar image as a multipart form built from Avatar.Config and reports the outcome once
 * through Avatar.Callback. The Authorization header comes from config.author over a seconds
 * timestamp that is also sent as the Timestamp header, and a JSON code of 0 in the reply means
 * success.
 */
package com.obterex.sdk.upload;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunMultiFormBody;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.upload.avatar.Avatar;

import java.io.File;

import org.json.JSONObject;

public final class Uploader {
	/**
	 * 30,000 ms, i.e. 30 seconds, applied to the request below.
	 */
	private static final int TIMEOUT = 30_000;

	public static void uploadAvatar(Avatar.Config config, File file, Avatar.Callback listener) {
		FunLog.i("Uploader.uploadAvatar -> {0}; file: {1}", config, file);

		// Unix time in seconds; computing it once keeps the signed value and the Timestamp header
		// identical.
		final long ts = System.currentTimeMillis() / 1000L;
		final FunMultiFormBody body = new FunMultiFormBody.Builder()
																.add("account_id", config.accountId)
																.add("channel_id", config.channelId)
																.add("role_id", config.roleId)
																.add("server_id", config.serverId)
																.add("payload", config.payload())
																.addFile("image", file, FunMultiFormBody.FileContentType.IMAGE)
																.build();
		FunHttpHelper.send(
						false,
						new FunRequest.Builder()
														.addHeader("Authorization", config.author(ts))
														.addHeader("Timestamp", Long.toString(ts))
														.addHeader("X-Upload-AppID", config.appId)
														.url(config.uploadAvatar())
														.timeout(TIMEOUT)
														.post(body)
														.build(), new FunCallback() {
							@Override
							public void onResponse(FunResponse resp) {
								FunLog.i("Uploader.uploadAvatar.resp: {0}", resp.bodyString());
								final JSONObject json = resp.bodyJson();
								// A reply without a code field yields -1, so it is reported as a
								// failure.
								final int code = json.optInt("code", -1);
								final String msg = json.optString("msg");
								// The listener is optional; with null the result is only logged.
								if (listener != null) {
									listener.onResult(code == 0, code, msg);
								}
							}

							@Override
							public void onFailure(FunHttpException e) {
								FunLog.w("Uploader.uploadAvatar.fail: {0}", e.httpInfo(), e);
								if (listener != null) {
									// Transport failures report the HTTP code and info in place of
									// the body's code and msg.
									listener.onResult(false, e.httpCode(), e.httpInfo());
								}
							}
						});
	}
}
