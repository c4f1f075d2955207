package app.service2;

public interface StateStore {

	public void restoreState (HeartRateService service, Named state);
	
}
