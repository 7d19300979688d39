/*
 * Shows up to three type proposals from the type library as buttons beside a prompt text, and lets
 * the user pick one. Each TypeLibrary notification that carries a new current proposal relabels
 * and rewires the buttons, shows one button per proposal up to three, and schedules a
 * FadeOutEffect that hides them after a fixed delay. A click marks the matching entry as chosen
 * and passes the whole proposal set to the InputController. Notifications have no effect until
 * setController has been called. The currentProposal field is shared by onChange, the click
 * listeners and the fade-out timers.
 */
package ch.uzh.ifi.rerg.flexisketch.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.uzh.ifi.rerg.flexisketch.Configurations;
import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.controllers.InputController;
import ch.uzh.ifi.rerg.flexisketch.models.OnChangeListener;
import ch.uzh.ifi.rerg.flexisketch.models.elements.types.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.models.elements.types.TypeProposals;

public class ViewTypeProposal extends LinearLayout implements OnChangeListener<TypeLibrary> {

	/**
	 * Until this is set, onChange ignores every notification.
	 */
	private InputController controller;

	/**
	 * Reference to this layout, used by FadeOutEffect to look up the child views.
	 */
	private final ViewTypeProposal view = this;
	/**
	 * Proposal set on display, compared by reference both to skip repeated notifications and to
	 * make stale fade-out timers do nothing; reset to null when a set without entries arrives.
	 */
	private TypeProposals currentProposal = null;

	public ViewTypeProposal(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public void setController(InputController controller) {
		this.controller = controller;
	}

	@Override
	public void onChange(TypeLibrary model) {

		if (controller != null) {
			// Reference comparison: the same TypeProposals object notified again leaves the
			// display and its timer untouched, so only a new object restarts the fade-out.
			if (model.getCurrentProposal() != null
					&& currentProposal != model.getCurrentProposal()) {
				currentProposal = model.getCurrentProposal();


				final Button first;
				final TextView text;
				final Button second;
				final Button third;
				final TextView view1;


				text = (TextView) findViewById(R.id.main_view_type_proposal_text);

				first = (Button) findViewById(R.id.main_view_type_proposal_text_first);
				second = (Button) findViewById(R.id.main_view_type_proposal_text_second);
				third = (Button) findViewById(R.id.main_view_type_proposal_text_third);
				view1 = text;

				// Clearing all labels first keeps hidden buttons from holding names from an
				// earlier proposal.
				first.setText("");
				second.setText("");
				third.setText("");


				if (currentProposal.getTypeProposals().size() == 1) {
					first.setText(currentProposal.getTypeProposals().get(0).getType()+"?");

					first.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The listener reads the currentProposal field at click time, not the
							// set present when it was attached, and the size check confirms that
							// set still has the entry this button stands for; either way the
							// prompt and button are hidden.
							if (currentProposal.getTypeProposals().size() == 1) {
								v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

								// choose() marks the picked entry, and the controller then
								// receives the full set, from which it can tell which entry was
								// chosen.
								currentProposal.getTypeProposals().get(0).choose();
								controller.handleMessage(InputController.MESSAGE_CHANGE_TYPE, currentProposal);
							}
							view1.setVisibility(View.INVISIBLE);
							first.setVisibility(View.INVISIBLE);
						}
					});

					//activate text
					view1.setVisibility(View.VISIBLE);
					//activate button
					first.setVisibility(View.VISIBLE);
					second.setVisibility(View.INVISIBLE);
					third.setVisibility(View.INVISIBLE);


					// The Handler binds to the Looper of the thread running onChange; after
					// EXPIRATION_TIME_TYPE_PROPOSALS the runnable hides the views unless a newer
					// proposal has replaced this one.
					new Handler().postDelayed(new FadeOutEffect(currentProposal), Configurations.EXPIRATION_TIME_TYPE_PROPOSALS);

				} else if (currentProposal.getTypeProposals().size() == 2) {
					first.setText(currentProposal.getTypeProposals().get(0).getType()+"?");
					second.setText(currentProposal.getTypeProposals().get(1).getType()+"?");

					first.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (currentProposal.getTypeProposals().size() == 2) {
								v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

								currentProposal.getTypeProposals().get(0).choose();
								controller.handleMessage(InputController.MESSAGE_CHANGE_TYPE, currentProposal);
							}
							view1.setVisibility(View.INVISIBLE);
							first.setVisibility(View.INVISIBLE);
							second.setVisibility(View.INVISIBLE);
						}
					});

					second.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (currentProposal.getTypeProposals().size() == 2) {
								v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

								currentProposal.getTypeProposals().get(1).choose();
								controller.handleMessage(InputController.MESSAGE_CHANGE_TYPE, currentProposal);
							}
							view1.setVisibility(View.INVISIBLE);
							first.setVisibility(View.INVISIBLE);
							second.setVisibility(View.INVISIBLE);
						}
					});

					//activate text
					view1.setVisibility(View.VISIBLE);
					//activate button
					first.setVisibility(View.VISIBLE);
					second.setVisibility(View.VISIBLE);
					third.setVisibility(View.INVISIBLE);


					new Handler().postDelayed(new FadeOutEffect(currentProposal), Configurations.EXPIRATION_TIME_TYPE_PROPOSALS);

				} else if (currentProposal.getTypeProposals().size() >= 3) {
					first.setText(currentProposal.getTypeProposals().get(0).getType()+"?");
					second.setText(currentProposal.getTypeProposals().get(1).getType()+"?");
					third.setText(currentProposal.getTypeProposals().get(2).getType()+"?");

					first.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (currentProposal.getTypeProposals().size() >= 3) {
								v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

								currentProposal.getTypeProposals().get(0).choose();
								controller.handleMessage(InputController.MESSAGE_CHANGE_TYPE, currentProposal);
							}
							view1.setVisibility(View.INVISIBLE);
							first.setVisibility(View.INVISIBLE);
							second.setVisibility(View.INVISIBLE);
							third.setVisibility(View.INVISIBLE);
						}
					});

					second.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (currentProposal.getTypeProposals().size() >= 3) {
								v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

								currentProposal.getTypeProposals().get(1).choose();
								controller.handleMessage(InputController.MESSAGE_CHANGE_TYPE, currentProposal);
							}
							view1.setVisibility(View.INVISIBLE);
							first.setVisibility(View.INVISIBLE);
							second.setVisibility(View.INVISIBLE);
							third.setVisibility(View.INVISIBLE);
						}
					});

					third.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (currentProposal.getTypeProposals().size() >= 3) {
								v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

								currentProposal.getTypeProposals().get(2).choose();
								controller.handleMessage(InputController.MESSAGE_CHANGE_TYPE, currentProposal);
							}
							view1.setVisibility(View.INVISIBLE);
							first.setVisibility(View.INVISIBLE);
							second.setVisibility(View.INVISIBLE);
							third.setVisibility(View.INVISIBLE);
						}
					});

					//activate text
					view1.setVisibility(View.VISIBLE);
					//activate button
					first.setVisibility(View.VISIBLE);
					second.setVisibility(View.VISIBLE);
					third.setVisibility(View.VISIBLE);


					new Handler().postDelayed(new FadeOutEffect(currentProposal), Configurations.EXPIRATION_TIME_TYPE_PROPOSALS);

				} else {
					// An empty proposal list clears the stored reference, so a non-empty object
					// arriving later is shown again even if it was shown before, and any pending
					// FadeOutEffect finds no match.
					currentProposal = null;

					view1.setVisibility(View.INVISIBLE);
					first.setVisibility(View.INVISIBLE);
					second.setVisibility(View.INVISIBLE);
					third.setVisibility(View.INVISIBLE);
				}

			}
		}

	}

	/**
	 * Timer task bound to one proposal set: it hides the prompt and all three buttons only if that
	 * set is still the current one, so an older timer cannot hide a newer proposal shown in the
	 * meantime.
	 */
	private class FadeOutEffect implements Runnable {

		TypeProposals proposals;

		public FadeOutEffect(TypeProposals proposals) {
			this.proposals = proposals;
		}

		@Override
		public void run() {
			if (proposals == currentProposal) {
				((TextView) view
						.findViewById(R.id.main_view_type_proposal_text))
						.setVisibility(View.INVISIBLE);
				((Button) view
						.findViewById(R.id.main_view_type_proposal_text_first))
						.setVisibility(View.INVISIBLE);
				((Button) view
						.findViewById(R.id.main_view_type_proposal_text_second))
						.setVisibility(View.INVISIBLE);
				((Button) view
						.findViewById(R.id.main_view_type_proposal_text_third))
						.setVisibility(View.INVISIBLE);
			}
		}
	}
}
