/*
 * Lazily creates one shared instance the first time getInstance finds the public field null, then
 * keeps returning that same object.
 */
package app.chat.message;

public class SingletonHolder {
    public static SingletonHolder instance;

    public static SingletonHolder getInstance() {
        if (instance == null) {
            instance = new SingletonHolder();
        }
        return instance;
    }
}
