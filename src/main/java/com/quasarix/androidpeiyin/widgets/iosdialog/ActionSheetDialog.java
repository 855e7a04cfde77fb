/*
 * Builds a bottom sheet from a layout whose content container gets one TextView per added item
 * when show runs. builder creates both the dialog and that container, so it must be called before
 * setCancelable, setCanceledOnTouchOutside or show. Items are kept in the order addSheetItem is
 * called and drawn in that order.
 */
package com.quasarix.androidpeiyin.widgets.iosdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasarix.androidpeiyin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * iOS 风格的底部选项菜单：builder() 建好对话框，addSheetItem 依次加选项，show() 显示；
 * 点选项先关闭菜单再回调，底部“取消”只关闭。
 */
public class ActionSheetDialog {

    private final Context context;
    private Dialog dialog;
    private LinearLayout lLayout_content;
    private final List<SheetItem> sheetItemList = new ArrayList<>();

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
        lLayout_content = view.findViewById(R.id.lLayout_content);
        view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The dialog is created after the cancel listener is attached. That listener reads the
        // dialog field only when clicked, by which time the field is set.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame. Bottom gravity with full width pins the sheet to the foot of the
        // screen.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * @param listener 收到选项的序号（从 1 起）
     */
    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
        sheetItemList.add(new SheetItem(strItem, color, listener));
        return this;
    }

    public void show() {
        // Density converts dp to pixels, so each 48dp row is 144 pixels at density 3.
        float density = context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < sheetItemList.size(); i++) {
            // Captured per row, so each click listener reports its own position and item.
            final int index = i + 1;
            final SheetItem sheetItem = sheetItemList.get(i);
            TextView textView = new TextView(context);
            textView.setText(sheetItem.name);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.parseColor(sheetItem.color.getColorValue()));
            textView.setBackgroundResource(R.drawable.shape_actionsheet_item);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An item added with a null listener only closes the sheet.
                    dialog.dismiss();
                    if (sheetItem.itemClickListener != null) {
                        sheetItem.itemClickListener.onClick(index);
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density));
            // Every row after the first gets a one-pixel top margin, which leaves a thin gap
            // between rows.
            params.topMargin = i == 0 ? 0 : 1;
            lLayout_content.addView(textView, params);
        }
        dialog.show();
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    /**
     * Holds one item's text, colour and listener until show turns it into a view.
     */
    private static class SheetItem {
        final String name;
        final SheetItemColor color;
        final OnSheetItemClickListener itemClickListener;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
            this.name = name;
            this.color = color;
            this.itemClickListener = itemClickListener;
        }
    }

    /**
     * Item text colours as hex strings for Color.parseColor; only one colour is defined.
     */
    public enum SheetItemColor {
        customBlack("#333333");

        private final String colorValue;

        SheetItemColor(String colorValue) {
            this.colorValue = colorValue;
        }

        public String getColorValue() {
            return colorValue;
        }
    }
}
