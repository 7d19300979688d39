/*
 * Asks in a modal dialog whether a wizard should help define elements that still lack a type, then
 * finishes. On acceptance it sets RESULT_OK and opens the symbol wizard if any Symbol has an empty
 * type, otherwise the link wizard if any Link has one, otherwise a closing message. Every wizard
 * dialog is built on MainActivity's instance and its controller, because this activity finishes
 * right after.
 */
package ch.uzh.ifi.rerg.flexisketch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.utils.StorageHelper;
import ch.uzh.ifi.rerg.flexisketch.utils.UserLogging;
import ch.uzh.ifi.rerg.flexisketch.views.dialogs.DialogWizardLink;
import ch.uzh.ifi.rerg.flexisketch.views.dialogs.DialogWizardSymbol;

public class WizardActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		openAlertDialog("test");

		
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		StorageHelper.createMetaModel();
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	  boolean result = true;
	  
	  switch (item.getItemId()) {
	  case 0:
		  WizardActivity.this.finish();
	    break;
	  default:
	    result = super.onContextItemSelected(item);
	    break;
	  }
	  
	  return result;
	}
	
	private void openAlertDialog(String fileName) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so back or an outside tap cannot dismiss it; only the two buttons end
		// it.
		builder.setCancelable(false);
		builder.setTitle("Welcome to the Wizard");
		builder.setMessage("Do you want the wizard to help you now with defining your elements?");
		// "YES" sits in the negative-button slot and "NO" in the positive one, which sets where
		// each appears in the dialog.
		builder.setNegativeButton("YES", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				UserLogging.m("Wizard started");
				Intent intent = new Intent(WizardActivity.this, MainActivity.class);
				setResult(RESULT_OK, intent);
				// Symbols come first: the link wizard opens only once no Symbol has an empty type.
				if(hasUndefinedSymbol()){
					DialogWizardSymbol wizardsymbol = new DialogWizardSymbol(MainActivity.getInstance(), MainActivity.getInstance().getController());
					wizardsymbol.setWizardDialog(wizardsymbol);
				}
				else if(hasUndefinedLink()){
					DialogWizardLink wizardlink = new DialogWizardLink(MainActivity.getInstance(), MainActivity.getInstance().getController());
					wizardlink.setWizardDialog(wizardlink);
				}
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
					builder.setTitle("End of Wizard");
					builder.setMessage("There are no more missing definitions at the moment. Feel free to start me again at a later time.");
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
			        });
					builder.show();
				}
				
				WizardActivity.this.finish();
			}
		});
		builder.setPositiveButton("NO", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				UserLogging.m("Wizard canceled immediately");
				WizardActivity.this.finish();
			}
        });
		builder.show();
	}
	

	private boolean hasUndefinedSymbol(){
		// Scans from the last element to the first and returns at the first untyped match; an
		// element passes when its runtime class name contains "Symbol", and is then cast to
		// Symbol.
		for(int i = Elements.getModel().getElements().size()-1; i >= 0; i--){
			if(Elements.getModel().getElements().get(i).getClass().getName().contains("Symbol")){
				Symbol s = (Symbol) Elements.getModel().getElements().get(i);
				// An empty type string counts as undefined; an empty model returns false.
				if(s.getType().isEmpty()){
						return true;	
					}
				}
			}
		return false;
	}
	
	private boolean hasUndefinedLink(){
			// Same backward scan as hasUndefinedSymbol, matching class names that contain "Link".
			for(int i = Elements.getModel().getElements().size()-1; i >= 0; i--){
				if(Elements.getModel().getElements().get(i).getClass().getName().contains("Link")){
					Link l = (Link) Elements.getModel().getElements().get(i);
					if(l.getType().isEmpty()){
							return true;	
						}
					}
				}
			return false;
		}
	
	
	

}
