/*
 * Shows up to three type suggestions from the type library's current proposal as buttons labelled
 * with a question mark, and applies the one the user taps. On each library change it relabels and
 * rewires the buttons only when the current proposal is a different instance. It then shows the
 * text plus one button per suggestion and schedules a hide after EXPIRATION_TIME_TYPE_PROPOSALS. A
 * tap chooses that entry and, if the button is still visible, asks the controller to change the
 * symbol type. Each hide runnable remembers the proposal it was posted for and does nothing if
 * another one has become current.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Configurations;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.Proposal;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeProposals;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.IOnChangeListener;

public class ViewTypeProposal extends LinearLayout implements IOnChangeListener<TypeLibrary> {
	private Controller controller;
	private final ViewTypeProposal view = ViewTypeProposal.this;
	/**
	 * Compared by identity with the library's proposal to decide whether the buttons must be
	 * rebuilt.
	 */
	private TypeProposals currentProposal = null;
	
	/**
	 * Created with the constructing thread's looper, so hide runnables run on that thread.
	 */
	private Handler handler = new Handler();

	public ViewTypeProposal(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setController(Controller controller) {
		this.controller = controller;
	}

	@Override
	public void onChange(TypeLibrary model) {
		if (controller != null) {
			// The runnable captures currentProposal now but runs after this method returns. If a
			// new proposal is installed below, the captured one no longer matches and nothing is
			// hidden. So this only takes effect when the proposal is unchanged or the library has
			// none.
			fadeOut(handler, 0); // hide the controls of the current proposal
			
			if (model.getCurrentProposal() != null) {
				if (currentProposal != model.getCurrentProposal()) {
					final TextView text = (TextView) findViewById(R.id.main_view_type_proposal_text);
					final Button first = (Button) findViewById(R.id.main_view_type_proposal_text_first);
					final Button second = (Button) findViewById(R.id.main_view_type_proposal_text_second);
					final Button third = (Button) findViewById(R.id.main_view_type_proposal_text_third);
					currentProposal = model.getCurrentProposal();
					// Labels are cleared so buttons not used by a shorter proposal keep no text
					// from an earlier one.
					first.setText("");
					second.setText("");
					third.setText("");

					final Objects objects = new Objects(text, first, second, third);

					if (currentProposal.getTypeProposals().size() == 1) {
						first.setText(currentProposal.getTypeProposals().get(0)
								.getType() + "?");
						first.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The size is checked again at click time, since the list may have
								// changed after the listener was set. choose runs before setType,
								// and the controls are hidden afterwards so that setType still
								// sees the button as visible.
								if (currentProposal != null) {
									if (currentProposal.getTypeProposals().size() == 1) {
										v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
										currentProposal.getTypeProposals().get(0).choose();
										setType(first);
									}
								}
								text.setVisibility(INVISIBLE);
								first.setVisibility(INVISIBLE);
							}
						});
						setVisibility(objects, VISIBLE, VISIBLE, INVISIBLE,INVISIBLE);
						fadeOut(handler, Configurations.EXPIRATION_TIME_TYPE_PROPOSALS);
					} else if (currentProposal.getTypeProposals().size() == 2) {
						first.setText(currentProposal.getTypeProposals().get(0)
								.getType() + "?");
						second.setText(currentProposal.getTypeProposals().get(1)
								.getType() + "?");
						first.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (currentProposal != null) {
									if (currentProposal.getTypeProposals().size() == 2) {
										v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
										currentProposal.getTypeProposals().get(0)
												.choose();
										setType(first);
									}
								}
								text.setVisibility(INVISIBLE);
								first.setVisibility(INVISIBLE);
								second.setVisibility(INVISIBLE);
							}
						});
						second.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (currentProposal != null) {
									if (currentProposal.getTypeProposals().size() == 2) {
										v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
										currentProposal.getTypeProposals().get(1)
												.choose();
										setType(second);
									}
									text.setVisibility(INVISIBLE);
									first.setVisibility(INVISIBLE);
									second.setVisibility(INVISIBLE);
								}
							}
						});
						setVisibility(objects, VISIBLE, VISIBLE, VISIBLE,INVISIBLE);
						fadeOut(handler, Configurations.EXPIRATION_TIME_TYPE_PROPOSALS);
					} else if (currentProposal.getTypeProposals().size() >= 3) {
						first.setText(currentProposal.getTypeProposals().get(0)
								.getType() + "?");
						second.setText(currentProposal.getTypeProposals().get(1)
								.getType() + "?");
						third.setText(currentProposal.getTypeProposals().get(2)
								.getType() + "?");
						first.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (currentProposal != null) {
									if (currentProposal.getTypeProposals().size() >= 3) {
										v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
										currentProposal.getTypeProposals().get(0)
												.choose();
										setType(first);
									}
								}
								setVisibility(objects, INVISIBLE, INVISIBLE,
										INVISIBLE,INVISIBLE);
							}
						});
						second.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (currentProposal != null) {
									if (currentProposal.getTypeProposals().size() >= 3) {
										v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
										currentProposal.getTypeProposals().get(1)
												.choose();
										setType(second);
									}
								}
								setVisibility(objects, INVISIBLE, INVISIBLE,
										INVISIBLE,INVISIBLE);
							}
						});
						third.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (currentProposal != null) {
									if (currentProposal.getTypeProposals().size() >= 3) {
										v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
										currentProposal.getTypeProposals().get(2)
												.choose();
										setType(third);
									}
								}
								setVisibility(objects, INVISIBLE, INVISIBLE,
										INVISIBLE,INVISIBLE);
							}
						});
						setVisibility(objects, VISIBLE, VISIBLE, VISIBLE,VISIBLE);
						fadeOut(handler, Configurations.EXPIRATION_TIME_TYPE_PROPOSALS);
					} else {
						// An empty suggestion list clears currentProposal, so the same proposal
						// object is rebuilt if a later change still reports it.
						currentProposal = null;
						setVisibility(objects, INVISIBLE, INVISIBLE,
								INVISIBLE,INVISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Arguments are in the order text, first, second, third.
	 */
	private void setVisibility(Objects o, int visText, int vis1, int vis2, int vis3) {
		o.text.setVisibility(visText);
		o.first.setVisibility(vis1);
		o.second.setVisibility(vis2);
		o.third.setVisibility(vis3);
	}
	
	private void fadeOut(Handler handler, int timeout) {
		// The runnable later compares against the proposal that is current at posting time; a
		// timeout of 0 still defers the hide to a later turn of the looper.
		handler.postDelayed(new FadeOutEffect(currentProposal), timeout);
	}
	
	private void setAllControlsInvisible() {
		((TextView) view.findViewById(R.id.main_view_type_proposal_text))
		.setVisibility(INVISIBLE);
		((Button) view.findViewById(R.id.main_view_type_proposal_text_first))
				.setVisibility(INVISIBLE);
		((Button) view.findViewById(R.id.main_view_type_proposal_text_second))
				.setVisibility(INVISIBLE);
		((Button) view.findViewById(R.id.main_view_type_proposal_text_third))
				.setVisibility(INVISIBLE);
	}
	
	private class FadeOutEffect implements Runnable {
		TypeProposals proposals;
		
		public FadeOutEffect(TypeProposals proposals) {
			this.proposals = proposals;
		}
		
		@Override
		public void run() {
			// Identity check: fires only if no other proposal has been installed since posting.
			if (this.proposals == currentProposal) {
				setAllControlsInvisible();
			}
		}
	}
	
	/**
	 * Only a visible button counts, and the whole proposal set, not the single chosen entry, is
	 * passed to the controller.
	 */
	private void setType(Button button) {
		if (button.getVisibility() == VISIBLE) {
			controller.changeSymbolTypeAfterSketchRecognition(currentProposal);
		}
	}

	/**
	 * Bundles the four controls so listeners and setVisibility can handle them together.
	 */
	private class Objects {
		TextView text;
		Button first;
		Button second;
		Button third;

		public Objects(TextView text, Button first, Button second, Button third) {
			this.text = text;
			this.first = first;
			this.second = second;
			this.third = third;
		}
	}
}
