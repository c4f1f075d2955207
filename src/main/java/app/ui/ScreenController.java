/*
 * Declares showing and hiding a screen and setting its title, hint, content provider, size and
 * name.
 */
package app.ui;

public interface ScreenController {    
    
	void show();

    void hide();

    void setTitle(String title);

    void setHint(String hint);

    void setContent(ContentProvider content);

    void setBounds(int width, int height);

    void setName(String name);
}
