package app.service2;

public interface LabelListener {

	public void share (Label label);
	
}
