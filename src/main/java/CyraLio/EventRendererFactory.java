/*
 * Chooses the renderer for an event by the Integer stored under ev_type. ASD downloads,
 * multi-config job changes and flash job changes each get their own class; any other type yields
 * null, so callers must check the result.
 */
package CyraLio;

import App.Application;

import EventBroker.EventTypes;

import com.dortedex.CommonUtil;

import java.util.Dictionary;

public class EventRendererFactory {

	public static boolean DEBUG_INFO = CommonUtil.isDebugActive (EventRendererFactory.class);


	public static EventRenderer makeRenderer (Application app, Dictionary eventInfo) {

		// ev_type must be present, because the cast and intValue() assume a non-null Integer.
		Integer eventType = (Integer) eventInfo.get("ev_type");
		EventRenderer renderer = null;
		switch (eventType.intValue()) {

			case EventTypes.EV_ASD_DOWNLOAD :
				renderer = new ASDEventRenderer(app, eventInfo);
				break;

			case EventTypes.EV_MULTI_CONFIG_JOB_CHANGED :
				renderer = new MultiConfigEventRenderer(app, eventInfo);
				break;

			case EventTypes.EV_FLASH_JOB_CHANGED :
				renderer = new FlashloadEventRenderer(app, eventInfo);
				break;

			default :
				if (DEBUG_INFO)
					CommonUtil.debug ("EventRendererFactory: unexpected event: " + eventType.toString());
				renderer = null;
		}

		return renderer;

	}

}
