/*
 * Stand-in for the game's image-archive host (GarbevanUtil S_IMG_DOWNLOAD_URL, fetched by
 * downloadUtil): serves /android/suumo_image.zip with suumo_image/<name>.png and
 * /android/suumo_image_comp.zip with suumo_image_comp/<name>.DDS (ATC explicit alpha) for every
 * texture listed in images.txt, each a plain placeholder of one solid colour at the listed size.
 * The archives are built in memory on first request.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ImageHost implements HttpHandler {

	static class Texture {
		String name;
		int width;
		int height;
		int rgb;
	}

	private final List<Texture> textures = new ArrayList<Texture>();
	private final Map<String, byte[]> archives = new HashMap<String, byte[]>();

	/** Reads "name width height #rrggbb" lines; '#' at the start of a line marks a comment. */
	public ImageHost(File list) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(list), "UTF-8"));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\s+");
				Texture t = new Texture();
				t.name = f[0];
				t.width = Integer.parseInt(f[1]);
				t.height = Integer.parseInt(f[2]);
				t.rgb = Integer.parseInt(f[3].substring(1), 16);
				textures.add(t);
			}
		} finally {
			in.close();
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] zip = null;
		if (path.equals("/android/suumo_image.zip")) {
			zip = archive("suumo_image");
		} else if (path.equals("/android/suumo_image_comp.zip")) {
			zip = archive("suumo_image_comp");
		}
		if (zip == null) {
			Http.send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
		} else {
			Http.send(exchange, 200, "application/zip", zip);
		}
	}

	private synchronized byte[] archive(String folder) throws IOException {
		byte[] zip = archives.get(folder);
		if (zip == null) {
			boolean comp = folder.equals("suumo_image_comp");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream out = new ZipOutputStream(bytes);
			out.putNextEntry(new ZipEntry(folder + "/"));
			out.closeEntry();
			for (Texture t : textures) {
				out.putNextEntry(new ZipEntry(folder + "/" + t.name + (comp ? ".DDS" : ".png")));
				out.write(comp ? dds(t) : png(t));
				out.closeEntry();
			}
			out.close();
			zip = bytes.toByteArray();
			archives.put(folder, zip);
		}
		return zip;
	}

	private static byte[] png(Texture t) throws IOException {
		BufferedImage image = new BufferedImage(t.width, t.height, BufferedImage.TYPE_INT_ARGB);
		int[] row = new int[t.width];
		for (int x = 0; x < t.width; x++) {
			row[x] = 0xff000000 | t.rgb;
		}
		for (int y = 0; y < t.height; y++) {
			image.setRGB(0, y, t.width, 1, row, 0, t.width);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/**
	 * A 128-byte DDS header ("ATCA") and 16-byte blocks of 4x4 texels: 8 bytes of explicit alpha
	 * (all opaque), then the colour block with the colour as color0 (RGB555) and every index 0.
	 */
	private static byte[] dds(Texture t) {
		int blocks = (t.width / 4) * (t.height / 4);
		byte[] b = new byte[128 + blocks * 16];
		int[] header = new int[32];
		header[0] = 0x20534444; // "DDS "
		header[1] = 124;
		header[2] = 0x1 | 0x2 | 0x4 | 0x1000 | 0x80000;
		header[3] = t.height;
		header[4] = t.width;
		header[5] = blocks * 16;
		header[19] = 32;
		header[20] = 0x4;
		header[21] = 0x41435441; // "ATCA"
		header[27] = 0x1000;
		for (int i = 0; i < header.length; i++) {
			putInt(b, i * 4, header[i]);
		}
		int r = (t.rgb >> 19) & 0x1f;
		int g = (t.rgb >> 11) & 0x1f;
		int bl = (t.rgb >> 3) & 0x1f;
		int color0 = (r << 10) | (g << 5) | bl;
		for (int i = 0; i < blocks; i++) {
			int at = 128 + i * 16;
			for (int k = 0; k < 8; k++) {
				b[at + k] = (byte) 0xff;
			}
			b[at + 8] = (byte) (color0 & 0xff);
			b[at + 9] = (byte) (color0 >> 8);
		}
		return b;
	}

	private static void putInt(byte[] b, int at, int v) {
		b[at] = (byte) v;
		b[at + 1] = (byte) (v >> 8);
		b[at + 2] = (byte) (v >> 16);
		b[at + 3] = (byte) (v >> 24);
	}
}
