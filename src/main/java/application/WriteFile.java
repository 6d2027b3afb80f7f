/*
 * Saves one object to a file and reads it back with Java serialization. The file's location is the
 * directory string joined directly to the file name.
 */
package application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 可以将一个实现serializable接口的类写入一个文件 也可以读取一个文件成为实现serializable接口的类
 *
 */
public class WriteFile {

	String path = "";
	String file = "";

	/**
	 * @param file 文件名
	 * @param path 路径
	 */
	public WriteFile(String file, String path) throws IOException {
		this.file = file;
		this.path = path;
		// 创建文件夹并打印是否创建成功
		File targetDir = new File(this.path);
		// mkdir creates only the last directory level, and it prints false if that directory
		// already exists.
		System.out.println(targetDir.mkdir());
	}

	public String getFilePath() {
		// No separator is added, so path must end with one, as in "data/" + "token.ser".
		return path + file;
	}

	public File getFile() {
		return new File(path + file);
	}

	public String getPath() {
		return path;
	}

	public boolean exists() {
		if (getFile().exists()) {
			return true;
		}
		return false;
	}

	/**
	 * 将类信息写入到文件中 需要接口 serializable的类
	 * 
	 * @param t 要写入的对象
	 */
	public <T> void saveObject(T t) throws IOException {
		File f = new File(path + file);
		// This prints false when the file already exists; the stream below overwrites its contents
		// anyway.
		System.out.println(f.createNewFile());
		try (ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(getFile()))) {
			os.writeObject(t);
		}
	}

	/**
	 * 将已知的文件路径转化为类
	 */
	public Object readObject() throws FileNotFoundException, IOException, ClassNotFoundException {
		try (ObjectInputStream is = new ObjectInputStream(new FileInputStream(getFile()))) {
			// The result is an untyped Object that the caller has to cast.
			return is.readObject();
		}
	}

}
