/*
 * Edits a block of text with emoji shown as images and returns it to the caller. initData reads
 * the text, the length limit and the title resource from the intent, then shows the text with
 * emoji spans and the remaining allowance. A text watcher keeps that count current. done turns the
 * spans back into text, passes it through EmojiParser, and returns it as the content extra with
 * RESULT_OK.
 */
package com.calmetix.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.calmetix.market.R;
import com.calmetix.market.common.InputLengthFilter;
import com.calmetix.market.utils.EmojiParser;
import com.calmetix.market.utils.ParseEmojiMsgUtil;

public class EditAttributeActivity extends BaseActivity {

    @Bind(R.id.edit_attribute_et_content)
    EditText attributeEtContent;
    @Bind(R.id.edit_attribute_tv_last)
    TextView attributeTvLast;
    @Bind(R.id.edit_attribute_rl_input)
    RelativeLayout attributeRlInput;
    @Bind(R.id.edit_attribute_btn_done)
    Button attributeBtnDone;


    //输入框最大字数
    int totalLength = 1000;
    //扩展点 - 标题内容改变
    int titleResourcesID = R.string.user_info_intro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_edit_attribute);
    }

    @Override
    public void initView() {
        //设置EditText最大可输入长度
        attributeEtContent.setFilters(new InputFilter[]{new InputLengthFilter(totalLength)});

    }

    @Override
    public void initData() {
        String content = getIntent().getExtras().getString("content");
        // Bundle.getInt yields 0 for a missing key, so callers must pass totalLength and
        // titleResourcesID, or these fields become 0.
        totalLength = getIntent().getExtras().getInt("totalLength");
        titleResourcesID = getIntent().getExtras().getInt("titleResourcesID");

        if(content == null){
            content = "";
        }

        //表情文字转换
        SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(mContext, content);
        attributeEtContent.setText(spannableString);

        attributeEtContent.setSelection(content.length());
        // Characters counted by countChinese are charged twice, once there and once in length.
        // With totalLength 1000 and the text "ab中", a count of 1 gives 1000 - (1 + 3) = 996.
        attributeTvLast.setText(String.valueOf(totalLength - (InputLengthFilter.countChinese(content) + content.length())));

    }

    @Override
    public void setEvent() {

        attributeEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                //更改 剩余次数
                attributeTvLast.setText(String.valueOf(totalLength - InputLengthFilter.countChinese(s.toString()) - s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }

    @Override
    public void initToolbar() {

        mToolbar = getmToolbar();
        mToolbar.setTitle(titleResourcesID);
        mToolbar.setNavigationIcon(R.drawable.back_icon);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @OnClick(R.id.edit_attribute_btn_done)
    public void done(){
        Intent intent = new Intent();

        String msg = attributeEtContent.getText().toString();
        // convertToMsg turns the emoji spans back into plain message text before EmojiParser
        // processes it; the processed string is what the caller receives.
        String convertToMsg = ParseEmojiMsgUtil.convertToMsg(msg, mContext);
        String parseEmoji = EmojiParser.getInstance(mContext).parseEmoji(convertToMsg);

        intent.putExtra("content", parseEmoji);
        setResult(RESULT_OK, intent);
        finish();
    }


}
