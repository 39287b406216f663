/*
 * Robolectric tests of the game's billing through IabHelper against GameHost's billing service,
 * which answers the buy screen as paid or unpaid per setPaid. They cover a cancelled buy, a paid
 * buy with a second request dropped while the first is pending, restoring with and without an
 * owned item, and a device with no billing service. Purchases reach the engine as
 * BillingHelperUpdatePurchase calls read from the log, and tearDown destroys App after each test.
 */
package com.g5e.pilotbr1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.vending.billing.InAppBillingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
	/** BillingHelper keeps its provider until App is destroyed. */
	@After
	public void tearDown()
	{
		GameHost.stop();
	}

	@Test
	public void buyingUnpaidEndsNotPaidAndNothingReachesEngine() throws Exception
	{
		GameHost.started();

		j.BillingHelperBuyFullVersion(13);
		// Not paid, the buy screen answers as a cancel, which IabHelper reports as User canceled.
		GameHost.answerBuyScreen();

		assertTrue(GameHost.log().stream().anyMatch(line -> line.startsWith("Error purchasing: IabResult: User canceled.")));
		assertEquals(0, updates().size());
	}

	@Test
	public void buyingPaidComesBackThroughActivityResultOnceAndSecondBuyIsDropped() throws Exception
	{
		App app = GameHost.started();
		GameHost.billing.setPaid(MarketUtils.UnlockString);

		j.BillingHelperBuyFullVersion(13);
		// The second request finds the first still pending and is logged, not started.
		j.BillingHelperBuyFullVersion(13);
		assertTrue(GameHost.log().contains("AsyncInProgress"));
		// Another request code's result is not the purchase's.
		app.onActivityResult(1, Activity.RESULT_OK, null);
		assertEquals(0, updates().size());

		GameHost.answerBuyScreen();
		// Only one buy screen was ever started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		List<String> updates = updates();
		assertEquals(1, updates.size());
		// One update names the unlock item and ends with true.
		assertTrue(updates.get(0), updates.get(0).matches("BillingHelperUpdatePurchase1 " + MarketUtils.UnlockString + " \\d+ true"));
	}

	@Test
	public void restoringUnpaidSaysNoRecordsAndOwnedItemUpdatesEngine() throws Exception
	{
		GameHost.started();

		j.BillingHelperRestorePurchase(13);
		// With nothing owned the restore only shows a toast.
		assertTrue(GameHost.await(() -> "No records found".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, updates().size());

		GameHost.billing.setPaid(MarketUtils.UnlockString);
		j.BillingHelperRestorePurchase(14);
		assertTrue(GameHost.await(() -> updates().size() == 1));
		// A restore's update has two numbers and ends with false, unlike a buy's.
		assertTrue(updates().get(0), updates().get(0).matches("BillingHelperUpdatePurchase3 " + MarketUtils.UnlockString + " \\d+ \\d+ false"));
	}

	@Test
	public void withoutBillingServiceSetupFailsAndBuyingDoesNothing() throws Exception
	{
		// The bind fails, so setup reports code 3 at once.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(InAppBillingService.ACTION_BIND);
		App app = GameHost.started();

		j.BillingHelperBuyFullVersion(13);

		assertTrue(GameHost.log().contains(
				"Problem setting up in-app billing: IabResult: Billing service unavailable on device. (response: 3)"));
		assertTrue(GameHost.log().contains("!billingSetuped"));
		// The buy is refused because setup failed, and no intent sender is started.
		assertNull(shadowOf(app).getLastIntentSenderRequest());
	}

	private static List<String> updates()
	{
		return GameHost.calls("BillingHelperUpdatePurchase");
	}
}
