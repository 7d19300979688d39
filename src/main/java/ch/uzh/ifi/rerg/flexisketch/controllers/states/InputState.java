package ch.uzh.ifi.rerg.flexisketch.controllers.states;

import android.graphics.Canvas;

/*
 * Finite state machine representing the states of the InputController
 */
public interface InputState {

    /*
     * @return the current state after a press on the touch screen.
     */
    InputState down(float x, float y);

    /*
     * @return the current state after a move of the finger on the touch screen.
     */
    InputState move(float x, float y);

    /*
     * @return the current state after a up of the finger on the touch screen.
     */
    InputState up(float x, float y);

    /**
     * Draws any feedback for the current state. Some states draw nothing.
     */
    void draw(Canvas canvas);

}
