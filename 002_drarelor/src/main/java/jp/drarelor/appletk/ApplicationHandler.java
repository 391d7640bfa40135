/*
 * Callback that receives the files the platform asks the application to open.
 */
package jp.drarelor.appletk;

import java.io.File;
import java.util.List;

/**
 * アプリケーションのオープンハンドラ
 */
public interface ApplicationHandler {

	void handleOpenFiles(final List<File> files);
}
