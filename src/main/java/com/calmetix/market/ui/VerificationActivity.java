/*
 * Checks a phone number before registration. It makes a random six-digit code, sends it by SMS to
 * the number from the intent extras, and starts a 30-second timer that keeps the resend button
 * disabled. A receiver for incoming SMS fills the code field when a message comes from that same
 * number. That path and the next button both compare the field with the stored code, and a match
 * opens RegisterActivity with the number and closes this screen.
 */
package com.calmetix.market.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.calmetix.market.R;
import com.calmetix.market.service.receiver.SMSReceiver;
import com.calmetix.market.utils.SMSUtil;
import com.calmetix.market.utils.ToastUtil;

import java.security.SecureRandom;

public class VerificationActivity extends BaseActivity{
	@Bind(R.id.verification_et_code)
	EditText verificationEtCode;
	@Bind(R.id.verification_btn_resend)
	Button verificationBtnResend;
	@Bind(R.id.verification_btn_next)
	Button verificationBtnNext;

	private String phoneNumber = "";
	private String verification = "";
	private SMSUtil smsUtil;
	private RegetControler controler;
	private SMSReceiver smsReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The SMS sent below uses phoneNumber and verification as they stand once super.onCreate
		// returns, so initData must have filled them by then.
		super.onCreate(savedInstanceState, R.layout.activity_verification);
		smsUtil = new SMSUtil();
		// 30000 ms in 1000 ms steps: the resend button shows a countdown once a second for 30
		// seconds before it is enabled again.
		controler = new RegetControler(30000, 1000);
		smsUtil.sendSMS(phoneNumber, verification);
		controler.start();
		registReceiver();
	}

	@Override
	public void initData() {
		phoneNumber = getIntent().getExtras().getString("phoneNumber");
		verification = getVerification();
	}

	@Override
	public void setEvent() {
		verificationEtCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The next button is enabled only at exactly six characters, which is the length
				// of every generated code.
				if (s.length() == 6) {
					verificationBtnNext.setEnabled(true);
				} else {
					verificationBtnNext.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void initToolbar() {
		mToolbar = getmToolbar();
		mToolbar.setTitle(R.string.register);
		mToolbar.setNavigationIcon(R.drawable.back_icon);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void registReceiver() {
		smsReceiver = new SMSReceiver(new SMSReceiver.CallBack() {
			@Override
			public void onReceive(String originatingAddress, String message) {
				// Messages from any other sender are ignored; the whole message body goes into the
				// field and is checked at once.
				if (originatingAddress.equals(phoneNumber)) {
					verificationEtCode.setText(message);
					checkVerification();
				}
			}
		});
		IntentFilter smsIntentFilter = new IntentFilter();
		smsIntentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(smsReceiver, smsIntentFilter);
	}

	@OnClick(R.id.verification_btn_resend)
	public void reget() {
		// A new code replaces the old one, so a code from an earlier SMS no longer matches.
		verification = getVerification();
		smsUtil.sendSMS(phoneNumber, verification);
		controler.start();
	}

	@OnClick(R.id.verification_btn_next)
	public void next() {
		checkVerification();
	}

	// Six-digit code in the range 100000..999999
	private String getVerification() {
		int random = 100000 + new SecureRandom().nextInt(900000);
		return String.valueOf(random);
	}

	private void checkVerification() {
		String inputVerification = verificationEtCode.getText().toString();
		if (inputVerification.equals(verification)) {
			Intent intent = new Intent(mContext, RegisterActivity.class);
			intent.putExtra("phoneNumber", phoneNumber);
			startActivity(intent);
			finish();
		} else {
			ToastUtil.showToast(mContext, R.string.toast_verification_fail);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the timer and removes the receiver so neither touches this activity's views after
		// it is gone.
		controler.cancel();
		unregisterReceiver(smsReceiver);
		super.onDestroy();
	}

	private class RegetControler extends CountDownTimer {

		public RegetControler(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			verificationBtnResend.setEnabled(false);
			// For example, 29000 ms left gives the label text followed by "(29)".
			String viewText = getResources().getString(R.string.reget_verification_code)
					+"("+millisUntilFinished / 1000 +")";
			verificationBtnResend.setText(viewText);
		}

		@Override
		public void onFinish() {
			// the code comes only in the SMS to the number (SMSReceiver) or typed in by the user
			verificationBtnResend.setEnabled(true);
			verificationBtnResend.setText(R.string.reget_verification_code);
		}
	}
}
