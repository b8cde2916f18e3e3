/*
 * Dismisses the owner's shared dialog, then shows the login popup over the owner's activity when
 * the dialog's positive button is pressed.
 */
package com.et.sunday.activities;

import com.et.sunday.sso.PopUpUi;
import com.et.sunday.views.CustomDialogLayout;

class SubscriptionLoginPopupListener implements CustomDialogLayout.PostiveButtonClickListener {
	
	final SubscriptionUi owner;
	
	SubscriptionLoginPopupListener(SubscriptionUi owner){
		this.owner = owner;
	}

	@Override
	public void setPositiveButtonClick() {
		owner.dialog.dismiss();
		PopUpUi.showLoginPopup(owner.activity);
	}

}
