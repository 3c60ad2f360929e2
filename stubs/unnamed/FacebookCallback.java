// Stand-in for Facebook's result callback (Facebook sign-in and sharing are not rebuilt).
package unnamed;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
