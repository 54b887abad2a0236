/*
 * Registers the app's single content restriction with the content access engine, gating quizzes
 * behind two non-consumable app products, premium and lead. defineContentAccessRestrictions first
 * initialises the product engine, then builds the dialog shown for the closed access state. It
 * wraps each product in a rule that shares that dialog, bundles both rules into one restriction
 * for the Quiz class, and registers it before calling initDone. Access lookups are left to the
 * base class.
 */
package com.cyvivik.digischool.bac.services;

import android.os.Bundle;

import com.cyvivik.digischool.bac.BacAppProductEngine;
import com.cyvivik.digischool.bac.BacApplication;
import com.cyvivik.feedget.appproduct.AppProductEngine;
import com.cyvivik.feedget.appproduct.contentaccess.ContentAccessRuleNotConsumableAppProduct;
import com.cyvivik.feedget.appproduct.model.AppProductNotConsumable;
import com.cyvivik.feedget.contentaccess.ContentAccessEngine;
import com.cyvivik.feedget.contentaccess.ContentAccessRule;
import com.cyvivik.feedget.contentaccess.ContentAccessState;
import com.cyvivik.feedget.contentaccess.ContentAccessUserInteraction;
import com.cyvivik.feedget.contentaccess.ContentRestriction;
import com.cyvivik.feedget.contentaccess.ContentRestrictionBundle;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.task.ContentAccessService;

import java.util.ArrayList;

public class BacContentAccessService extends ContentAccessService {

	public static final String QUIZ_PRENIUM_RULE = "quizPreniumRule"; 
	
	@Override
	protected void defineContentAccessRestrictions(Bundle bundle) {
		// initAppProduct has to run before the productWithName lookups below, which read products
		// from this same engine.
		AppProductEngine appProductEngine = ((BacApplication)getApplication()).getAppProductEngine(); 
		appProductEngine.initAppProduct();
		ContentAccessEngine contentAccessEngine = ((BacApplication)getApplication()).getContentAccessEngine();

		//create content interractions
		Bundle accessBuyPremiumInteractionBundle = new Bundle();
		accessBuyPremiumInteractionBundle.putString(ContentAccessUserInteraction.EXTRA_INTERACTION_TITLE, "action_btn_tile_buy_premium");
		accessBuyPremiumInteractionBundle.putInt(ContentAccessUserInteraction.EXTRA_INTERACTION_ACTION, ContentAccessUserInteraction.ContentAccessUserInterractionAction.UserActionStartActivity.value());
		// The buy button opens BacHomeActivity on drawer entry 5 with the drawer closed;
		// GcmIntentService opens the same entry for in-app notifications.
		accessBuyPremiumInteractionBundle.putString(ContentAccessUserInteraction.EXTRA_ACTION_CLASS_NAME, "com.cyvivik.digischool.bac.ui.activities.BacHomeActivity");
		Bundle actionExtras = new Bundle();
		actionExtras.putInt("com.cyvivik.digischool.bac.EXTRA_DRAWER_ENTRY_ID", 5);
		actionExtras.putBoolean("com.cyvivik.digischool.bac.EXTRA_DRAWER_OPEN", false);
		accessBuyPremiumInteractionBundle.putBundle(ContentAccessUserInteraction.EXTRA_ACTION_EXTRAS, actionExtras);
		Bundle accessCancelInteractionBundle = new Bundle();
		accessCancelInteractionBundle.putString(ContentAccessUserInteraction.EXTRA_INTERACTION_TITLE, "action_btn_tile_close");
		accessCancelInteractionBundle.putInt(ContentAccessUserInteraction.EXTRA_INTERACTION_ACTION, ContentAccessUserInteraction.ContentAccessUserInterractionAction.UserActionCancel.value());
		ArrayList<Bundle> actionsForClosed = new ArrayList<Bundle>();
		actionsForClosed.add(accessBuyPremiumInteractionBundle);
		actionsForClosed.add(accessCancelInteractionBundle);
		ContentAccessUserInteraction itemClosedInterraction = new ContentAccessUserInteraction("interaction_closed_title", "interaction_closed_message", actionsForClosed);
		Bundle interactionBundle = new Bundle();
		// Interactions are keyed by the literal value of an access state, so this buy-or-close
		// dialog is attached only to the closed state.
		interactionBundle.putParcelable(ContentAccessState.AccessStateClosed.literalValue(), itemClosedInterraction);
				
		//RULES
		//Premium rule
		AppProductNotConsumable premimProduct = (AppProductNotConsumable) appProductEngine.productWithName(BacAppProductEngine.JSON_PREMIUM_APP_PRODUCT_NAME);  
		// productWithName must return an AppProductNotConsumable for each of the two names, or the
		// casts fail with a ClassCastException before any rule is built.
		ContentAccessRule preniumRule = new ContentAccessRuleNotConsumableAppProduct(premimProduct, interactionBundle);
		
		//Lead rule
		AppProductNotConsumable leadAppProduct = (AppProductNotConsumable) appProductEngine.productWithName(BacAppProductEngine.JSON_LEAD_APP_PRODUCT_NAME);
		// Both rules reuse the same interactionBundle, so either product's rule presents the
		// identical dialog.
		ContentAccessRule leadRule = new ContentAccessRuleNotConsumableAppProduct(leadAppProduct, interactionBundle);
		
		//Premium restriction
		ArrayList<ContentAccessRule> contentAccessRules = new ArrayList<ContentAccessRule>();
		contentAccessRules.add(preniumRule);
		contentAccessRules.add(leadRule);
		
		ArrayList<String> classIds = new ArrayList<String>();
		// The class id is the simple class name, "Quiz", taken at run time rather than written as
		// a literal.
		classIds.add(Quiz.class.getSimpleName());
		
		Bundle extraParams = new Bundle();
		extraParams.putInt(ContentRestrictionBundle.EXTRA_PARAM_TYPE, 3);		
		// One restriction carries both rules, the Quiz class id and the type parameter set above,
		// under the name QUIZ_PRENIUM_RULE.
		ContentRestrictionBundle quizPreniumRestriction = new ContentRestrictionBundle(QUIZ_PRENIUM_RULE, contentAccessRules, classIds, extraParams);
		
		ArrayList<ContentRestriction> contentrestrictions = new ArrayList<ContentRestriction>();
		contentrestrictions.add(quizPreniumRestriction);
		
		//register 
		contentAccessEngine.registerRestrictions(contentrestrictions);
		// initDone is called only after registerRestrictions, so the engine is told setup is
		// finished once the restriction list is in place.
		contentAccessEngine.initDone();
	}
	
	@Override
	protected void getAccessStateAndUserInterractionsForContent(Bundle intentExtras) {
		// Adds no behaviour; the base class computes the access state and the user interactions.
		super.getAccessStateAndUserInterractionsForContent(intentExtras);
	}
}
