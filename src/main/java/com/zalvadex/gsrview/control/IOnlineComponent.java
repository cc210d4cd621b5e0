/*
 * Component started with a data model and stopped again.
 */
package com.zalvadex.gsrview.control;

import com.zalvadex.gsrview.model.IGsrData;

public interface IOnlineComponent {

	void stop();

	void start(IGsrData gsrData);

}
