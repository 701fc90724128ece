/*
 * Keeps one shared stack of open BaseDialog objects so callers can read the top or second-from-top
 * dialog, dismiss dialogs by instance or by class, unwind to a given dialog class, or test whether
 * a class is open. getAppManager creates the singleton and the stack together under a class lock.
 * The finish methods both remove from the stack and call dismiss, while removeDialog only removes.
 */
package com.sp.sdk.utils;

import com.sp.sdk.view.base.BaseDialog;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 
 * Dialog管理类
 */
public class DialogManager {
	private static Stack<BaseDialog> dialogStack;
	/**
	 * volatile lets the double-checked lock in getAppManager publish a fully built instance to
	 * other threads.
	 */
	private volatile static DialogManager instance;

	/**
	 * 单一实例
	 */
	private DialogManager() {
	}

	public static DialogManager getAppManager() {
		if (instance == null) {
			synchronized (DialogManager.class) {
				if (instance == null) {
					instance = new DialogManager();
					dialogStack = new Stack<BaseDialog>();
				}
			}
		}
		return instance;
	}

	/**
	 * 添加Dialog
	 * 
	 * @param dialog
	 */
	public void addDialog(BaseDialog dialog) {
		if (dialogStack == null) {
			dialogStack = new Stack<BaseDialog>();
		}
		dialogStack.add(dialog);
	}

	/**
	 * 获取当前Dialog
	 * 
	 */
	public BaseDialog currentDialog() {
		try {
			// An empty stack makes lastElement throw, and a null stack throws too; both return
			// null.
			return dialogStack.lastElement();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 获取前一个dialog
	 * 
	 */
	public BaseDialog preDialog() {
		// Second entry from the top: with three dialogs the index is 1; with one dialog it is -1,
		// so the result is null.
		int index = dialogStack.size() - 1 - 1;
		if (index < 0) {
			return null;
		}
		return dialogStack.get(index);
	}

	/**
	 * 结束当前Dialog
	 */
	public void finishDialog() {
		finishDialog(dialogStack.lastElement());
	}

	/**
	 * 结束指定的dialog
	 * 
	 * @param dialog
	 */
	public void finishDialog(BaseDialog dialog) {
		if (dialog != null) {
			dialogStack.remove(dialog);
			dialog.dismiss();
		}
	}

	public void removeDialog(BaseDialog dialog) {
		if (dialog != null) {
			dialogStack.remove(dialog);
		}
	}

	/**
	 * 结束指定类名的dialog
	 * 
	 * @param cls
	 */
	public void finishDialog(Class<?> cls) {
		try {
			// Loops over a copy because finishDialog removes from dialogStack, which would break
			// iteration over the live stack; the class must match exactly, so subclasses are
			// skipped.
			for (BaseDialog dialog : new ArrayList<>(dialogStack)) {
				if (dialog.getClass().equals(cls)) {
					finishDialog(dialog);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 结束所有dialog
	 */
	public void finishAllDialog() {
		for (int i = 0, size = dialogStack.size(); i < size; i++) {
			if (dialogStack.size() == 0) {
				break;
			}
			if (null != dialogStack.get(dialogStack.size() - 1)) {
				dialogStack.get(dialogStack.size() - 1).dismiss();
			}
		}
		dialogStack.clear();
	}

	/**
	 * 返回到指定dialog
	 * 
	 * @param cls
	 */
	public void returnToDialog(Class<?> cls) {
		// Dismisses dialogs from the top until the top's class is identical to cls; if cls is not
		// open, the stack ends up empty.
		while (true) {
			if (dialogStack.size() == 0) {
				return;
			} else {
				Class<?> dialogClass = dialogStack.peek().getClass();
				if (dialogClass == cls) {
					return;
				} else {
					finishDialog(dialogStack.peek());
				}
			}
		}
	}

	/**
	 * 是否打开了指定类名的dialog
	 * 
	 * @param cls
	 */
	public boolean isOpenDialog(Class<?> cls) {
		if (dialogStack != null) {
			for (int i = 0, size = dialogStack.size(); i < size; i++) {
				Class<?> dialogClass = dialogStack.get(i).getClass();
				if (cls == dialogClass) {
					return true;
				}
			}
		}
		return false;
	}
}
