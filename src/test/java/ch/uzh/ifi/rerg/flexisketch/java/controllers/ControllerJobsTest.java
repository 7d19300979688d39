/*
 * Checks through a PlainController on a fresh Model that choosing a type proposal after a stroke
 * is recognized retypes the newest symbol while keeping it where it was drawn.
 */
package ch.uzh.ifi.rerg.flexisketch.java.controllers;

import static ch.uzh.ifi.rerg.flexisketch.java.controllers.CoreTestSupport.square;
import static ch.uzh.ifi.rerg.flexisketch.java.controllers.CoreTestSupport.tap;
import static org.junit.Assert.assertEquals;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.CoreTestSupport.PlainController;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeProposals;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

/**
 * What the activity tests of the editing jobs do not check, through the controller as its views
 * call it.
 */
public class ControllerJobsTest {

	private Model model;
	private PlainController controller;

	@Before
	public void setUp() {
		// Options are reached through a shared instance, so each test resets them to the defaults
		// first.
		CoreTestSupport.defaultOptions();
		model = new Model();
		controller = new PlainController(model, new File("unused"));
	}

	@Test
	public void chosenProposalReplacesTheSymbolInItsPlace() {
		square(controller, 100, 100, 100);
		// Tapping the square's center selects it, so the type goes to this symbol.
		tap(controller, 150, 150);
		controller.setTypeForSelectedElement("Box");

		square(controller, 500, 300, 100);
		TypeProposals proposals = model.getTypeLibrary().getProposals();
		proposals.getTypeProposals().get(0).choose();
		controller.changeSymbolTypeAfterSketchRecognition(proposals);
		Symbol replaced = model.getElementsContainer().getSymbols().get(1);
		assertEquals("Box", replaced.getType());
		// The second square spans 500..600 by 300..400, so its center must stay at (550, 350).
		assertEquals(550, replaced.getBoundaries().centerX(), 0.01);
		assertEquals(350, replaced.getBoundaries().centerY(), 0.01);
	}
}
