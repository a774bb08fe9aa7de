/*
 * Shows a scanned QR code's text after repairing its character encoding, with buttons to go back,
 * copy the text, or open a URL found in it. onCreate decodes the "result" extra, asks SearchUtil
 * for a URL and shows the open button only when one is found. The text and the URL travel to
 * onClick in the buttons' tags, and both copying and opening finish the activity.
 */
package com.pritatec.touch.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.pritatec.touch.R;
import com.pritatec.touch.util.SearchUtil;
import com.pritatec.touch.util.ToastUtil;

import java.io.UnsupportedEncodingException;

/**
 * 二维码扫描结果
 */
public class QRResultActivity extends BaseAnimActivity implements OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_result);
		Bundle bundle = this.getIntent().getExtras();
		TextView resultView = (TextView) findViewById(R.id.qrcode_result);
		Button resultBtn = (Button) findViewById(R.id.qrcode_result_copy);
		Button resultUrl = (Button) findViewById(R.id.qrcode_result_openUrl);
		/** 点击返回按钮 退出 */
		Button backButton = (Button) findViewById(R.id.button_back);
		backButton.setOnClickListener(this);
		String content = decodeText(bundle.getString("result"));
		String url = SearchUtil.extractUrl(content);
		if (!TextUtils.isEmpty(url)) {
			resultUrl.setVisibility(View.VISIBLE);
		}else{
			resultUrl.setVisibility(View.GONE);
		}
		if (content != null) {
			resultView.setText(content);
		}
		resultBtn.setOnClickListener(this);
		// The copy and open buttons carry their payloads as tags, so onClick needs no fields.
		resultBtn.setTag(content);
		resultUrl.setOnClickListener(this);
		resultUrl.setTag(url);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.button_back:
			this.finish();
			break;
		case R.id.qrcode_result_copy:
			String content = (String) v.getTag();
			copyToClipboard(content);
			ToastUtil.makeToast(this, R.string.copy_has_text).show();
			finish();
			break;
		case R.id.qrcode_result_openUrl:
			String query = (String) v.getTag();
			Intent intent = new Intent(this,BroswerResultActivity.class);
			intent.putExtra("URL", query);
			startActivity(intent);
			finish();
			break;
		}
	}
	private ClipboardManager clipboardManager = null;

	private void copyToClipboard(String text) {
		// The clipboard service is fetched on first use and cached for later calls.
		if (clipboardManager == null) {
			clipboardManager = (ClipboardManager) this
					.getSystemService(Context.CLIPBOARD_SERVICE);
		}
		ClipData clipData = ClipData.newPlainText("simple text", text);
		clipboardManager.setPrimaryClip(clipData);
	}
	private String decodeText(String text){
		String gbText ="";
		String utf8Text="";
		try {
			// Re-encoding as ISO-8859-1 turns each char back into one byte, and those bytes are
			// then read as UTF-8; for example, the pair "Ã©" becomes "é".
			utf8Text =  new String(text.getBytes("ISO-8859-1"), "UTF-8");
			boolean isValid = isValidText(utf8Text);
			// When the input already holds the replacement sequence, the UTF-8 reading is kept;
			// otherwise an invalid UTF-8 result triggers a GB2312 reading of the same bytes.
			if(containsReplacementChar(text)){
				;
			}else{
				if(!isValid){
					gbText = new String(text.getBytes("ISO-8859-1"), "GB2312");
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// An empty gbText means GB2312 was not used, so the UTF-8 text is returned.
		return "".equals(gbText)?utf8Text:gbText;
	}
	public  boolean isValidText(String text){
		boolean isValid= true;
		char[] container = text.toCharArray();
		for (int i = 0; i < container.length; i++) {
			// Any char is accepted except U+FFFD, the replacement character, and U+FFFF. The
			// method returns false at the first such char and true for an empty string.
			if ((container[i] >= 0 && container[i] < 65533) 
			|| (container[i] > 65533 && container[i] < 65535)) {
				isValid= true;
			}else{
				return false;
			}
		}
		return isValid;
	}
	public boolean containsReplacementChar(String text){
		// UTF-8 bytes of U+FFFD read as ISO-8859-1
		String replacement = "\u00ef\u00bf\u00bd";
		if(text.contains(replacement))
			return true;
		else
			return false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Runtime.getRuntime().gc();
	}
}
