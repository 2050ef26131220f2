/*
 * Full-screen image viewer. initView reads the image URL cached under "img" in ACache and requests
 * it with OkHttpUtils. The shared callback then puts the decoded bitmap into the zoomable view, or
 * shows a failure toast. The close icon just finishes the activity.
 */
package com.britedex.livemeng.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.britedex.livemeng.R;
import com.britedex.livemeng.ui.bast.BaseActivity;
import com.britedex.livemeng.utils.ACache;
import com.britedex.livemeng.widget.ZoomableImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;

import okhttp3.Call;

/**
 * 图片预览页
 */
public class ShowImgAty extends BaseActivity {
    private ZoomableImageView imageView = null;
    private ImageView show_img_close;
    private String imagePath = null;

    @Override
    protected int getLayoutResource() {
        return R.layout.layout_showwebimage;
    }

    @Override
    public void initView() {
        // The URL comes only from the "img" cache entry, so whoever starts this screen has to
        // store it there first.
        imagePath = ACache.get(this).getAsString("img");
        imageView = (ZoomableImageView) findViewById(R.id.show_webimage_imageview);
        show_img_close = (ImageView) findViewById(R.id.show_img_close);
        OkHttpUtils.get().url(imagePath).build().execute(callback);
        show_img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The field initializer runs before initView, so callback is already set when the request
     * executes.
     */
    BitmapCallback callback = new BitmapCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            showToastMsgShort("图片加载失败！");
        }

        @Override
        public void onResponse(Bitmap response, int id) {
            imageView.setImageBitmap(response);
        }
    };
}
