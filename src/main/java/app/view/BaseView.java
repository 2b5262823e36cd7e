package app.view;

/**
 * Marker for every presenter view; BasePresenter holds it.
 */
public interface BaseView {
}
