/*
 * Runs a list of Steps one after another, giving each a Runnable that starts the next, so
 * asynchronous steps resume the chain from their own callbacks. The shared index field holds the
 * position, and apply resets it to zero, so applying again restarts from the first step. Post
 * steps are kept apart and run only when runPostSteps submits each with a fresh InitContext.
 */
package app.flow;

import app.core.ObjectList;
import app.core.ValueConsumer;
import app.download2.OnlineMapDownloadTask;
import app.maps2.MapActionHandler;
import app.maps2.MapManagerScreen;

import initstep.InitContext;
import initstep.InitStep;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.MapConfig;

public class StepChain implements ValueConsumer<MapManagerScreen> {

	private ObjectList<Step> steps = new ObjectList<Step>();
	private ObjectList<InitStep> postSteps = new ObjectList<InitStep>();
	private int index;
	private AppHost app;
	
	public StepChain(AppHost app) {
		this.app = app;
	}
	
	/**
	 * Step order matters: the prompt and cache clearing come before loading, then refresh, then the
	 * message last.
	 */
	public static StepChain build(AppHost app, MapConfig map) {

		return new StepChain(app)
		
			// Karte herunterladen
			.addPostStepIf( map.isEnabled(), 
					new OnlineMapDownloadTask(app))
			// führe Unter-Karten auf
			.addStepIf( map.isLinked(), 
					new ChainedStep( 
							new ClearCacheStep( map.getMap() ), 
							map.getName() ))
			// Karte darstellen
			.addStepIf( map.isVisible(), 
					new OpenMapStep( map.getMap() ))
			// Inhalt der Karte darstellen
			.addStep(new RefreshStep( AppContext.getApplication() ))
			// generiere Hinweis
			.addStep( new MessageStep( map.getLabel() ) );
						
	}
	
	public StepChain addStep(Step step) {
		// Null steps are dropped here, so runStep never meets a null entry.
		if ( step != null ) this.steps.add(step);
		return this;
	}

	public StepChain addStepIf(boolean flag, Step step) {
		if ( flag ) {
			addStep(step);
		}
		return this;
	}

	public StepChain addPostStepIf(boolean flag, InitStep step) {
		if ( flag ) {
			this.postSteps.add(step);
		}
		return this;
	}

	
	@Override
	public void apply(final MapManagerScreen mapHandler) {
		this.index = 0;
		runStep(mapHandler);
	}
	
	void runStep(final MapActionHandler handler) {
		// Ends once every step has run. A step that never calls its continuation stops the chain
		// at that point.
		if ( this.index >= this.steps.size() ) return;
		Step step = this.steps.get(this.index);
		// The index is advanced before execute, so a step that calls its continuation
		// synchronously starts the following step rather than rerunning itself.
		this.index += 1; 
		step.execute(handler, new Runnable() {
			@Override
			public void run() {
				StepChain.this.runStep(handler);
			}
		});
	}

	public void runPostSteps() {
		InitContext ctx = new InitContext(this.app, null, null);
		for ( InitStep step : this.postSteps ) {
			step.submit(ctx);
		}
	}
	
}
