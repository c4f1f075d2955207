package app.service2;

public interface Session {
	
	void start ();
	
	void pause ();
	
	void stop ();
		
}
