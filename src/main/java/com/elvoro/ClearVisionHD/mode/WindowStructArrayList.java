package com.elvoro.ClearVisionHD.mode;

import java.util.ArrayList;

/**
 * Serial id is fixed at 1 so that serialized forms stay compatible.
 */
abstract public class WindowStructArrayList<T extends IEqual<?>> extends
		ArrayList<T> {

	private static final long serialVersionUID = 1L;

}
