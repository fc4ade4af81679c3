/*
 * Flip-book animation over a list of texture regions, each shown for its own duration in seconds.
 * addFrame builds the list, update counts the active frame's time down by the frame delta and
 * advances or wraps the index, and render draws whichever frame is active. At least one frame must
 * be added before render, because the first call to addFrame sets the active frame.
 */
package com.jalbeza.lw.opengllw;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;

public class FrameAnimation {

	private class Frame {
		TextureRegion image;
		float length;
	}
	
	ArrayList<Frame> frames;
	Frame activeFrame;
	float time;
	int index;
	boolean repeat;
	boolean done;
	
	public FrameAnimation()
	{
		frames = new ArrayList<Frame>();
		repeat = true;
	}
	
	public void addFrame(TextureRegion image, float length)
	{
		Frame f = new Frame();
		f.image = image;
		f.length = length;
		// The first frame becomes active and starts its countdown; adding a later frame also
		// clears done, so a finished animation resumes.
		if(frames.size() == 0)
		{
			index = 0;
			activeFrame = f;
			time = f.length;
		}
		done = false;
		frames.add(f);
	}
	
	public boolean isAnimationDone()
	{
		return done;
	}
	
	public void render(SpriteBatch batch, float x, float y)
	{
		batch.draw(activeFrame.image, x, y);
	}
	
	public void setRepeat(boolean r)
	{
		this.repeat = r;
	}
	
	public void update(float delta)
	{
		if(this.done)
			return;
		time -= delta;
		if(time <= 0)
		{
			// With frames of 0.1 and 0.2, update(0.15) leaves time at -0.05, moves to index 1 and
			// resets time to 0.2; the overshoot is dropped. Without repeat, the last frame stays
			// active.
			if(index==frames.size()-1)
			{
				if(repeat)
					index=0;
				else
					done = true;
			}
			else
			{
				index++;
			}
			activeFrame = frames.get(index);
			time = activeFrame.length;
		}
	}

	public void render(SpriteBatch batch, float x, float y, float width, float height) {
		batch.draw(activeFrame.image, x, y, width, height);
	}

	public void render(SpriteBatch batch, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation) {
		batch.draw(activeFrame.image, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
	}
}
