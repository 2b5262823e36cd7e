package app.listener;

import app.view.BaseView;

/**
 * Marker for LegacyRequest, which calls nothing on it.
 */
public interface LegacyListener extends BaseView {
}
