/*
 * Binds IsreviewAty's account, password and login views to its fields, and routes taps on the
 * login view to login(). bind looks up each view by id and fails if one is missing. unbind clears
 * the same three fields so the activity stops holding the views.
 */
package com.britedex.livemeng.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.britedex.livemeng.R;

public class IsreviewAty$$ViewBinder<T extends IsreviewAty> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.et_user, "field 'etUser'");
		target.etUser = finder.castView(view, R.id.et_user, "field 'etUser'");
		view = finder.findRequiredView(source, R.id.et_pwd, "field 'etPwd'");
		target.etPwd = finder.castView(view, R.id.et_pwd, "field 'etPwd'");
		// The click listener goes on the same view stored in btLogin, and the debouncing listener
		// drops rapid repeat taps.
		view = finder.findRequiredView(source, R.id.bt_login, "field 'btLogin' and method 'login'");
		target.btLogin = finder.castView(view, R.id.bt_login, "field 'btLogin'");
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override public void doClick(
					View p0
				) {
					target.login();
				}
			});
	}

	@Override public void unbind(T target) {
		target.etUser = null;
		target.etPwd = null;
		target.btLogin = null;
	}
}
