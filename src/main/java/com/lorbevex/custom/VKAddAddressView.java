/*
 * Wraps an address input field, reading its text and showing or hiding the soft keyboard for it.
 * Every method looks up the field by the vk_address_add id, so the layout must contain that
 * EditText.
 */
package com.lorbevex.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorbevex.R;

/**
 * 添加地址view
 * 
 */
public class VKAddAddressView extends LinearLayout {

    public VKAddAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getAddress() {
        EditText editText = (EditText) this.findViewById(R.id.vk_address_add);

        return editText.getText().toString();
    }

    public void resignFirstResponder() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        EditText input = (EditText) this.findViewById(R.id.vk_address_add);
        input.requestFocus();
        // The window token ties the hide request to the window that holds the field.
        inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    public void becomeFirstResponder() {
        EditText input = (EditText) this.findViewById(R.id.vk_address_add);
        input.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) this.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard when it is hidden but hides it when it is already
        // shown, so calling this while the keyboard is up closes it.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
