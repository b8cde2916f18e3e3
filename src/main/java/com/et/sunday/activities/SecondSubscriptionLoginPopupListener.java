/*
 * Positive-button handler that dismisses the owning SubscriptionUi's current dialog and then opens
 * the login popup on that owner's activity.
 */
package com.et.sunday.activities;

import com.et.sunday.sso.PopUpUi;
import com.et.sunday.views.CustomDialogLayout;

class SecondSubscriptionLoginPopupListener implements
		CustomDialogLayout.PostiveButtonClickListener {
	
	final SubscriptionUi owner;
	
	SecondSubscriptionLoginPopupListener(SubscriptionUi owner){
		this.owner = owner;
	}

	@Override
	public void setPositiveButtonClick() {
		owner.dialog.dismiss();
		PopUpUi.showLoginPopup(owner.activity);
	}

}
