package app.service2;

public interface LabelListener {

	public void accept (Label label);
	
}
