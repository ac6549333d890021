/*
 * A paragraph is a list of atoms, rendered either as concatenated raw text or as HTML.
 * toHtmlString dispatches on the atom type: 0 for text, 1 for an image id, 2 for a comment and 3
 * for a link. Image atoms are looked up in imageMap and sized by ImageUtils for the given ratio.
 * Each image consumes one position of the shared Offset, so numbering continues across paragraphs.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.transform.ArticleImageUrlBuilder;
import com.dormevio.zhiyue.android.model.transform.HtmlBuilder;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Paragraph extends ArrayList<ParagraphAtom> {
	public String toRawText() {
		StringBuilder sb = new StringBuilder();
		for (ParagraphAtom atom : this) {
			sb.append(atom.toRawText());
		}
		return sb.toString();
	}

	// 构造html文字描写
	public String toHtmlString(ArticleImageUrlBuilder builder,
			HashMap<String, ImageInfo> imageMap, List<String> imageUrls,
			Offset imageoffset, float ratio) {
		HtmlBuilder htmlBuilder = new HtmlBuilder(100);
		for (ParagraphAtom atom : this) {
			switch (atom.getType()) {
			case 0:
				htmlBuilder.addText(atom.getText());
				break;
			case 1:
				String imageId = atom.getText();
				ImageInfo info = imageMap.get(imageId);
				// Image ids missing from the map are skipped and do not advance the offset.
				if (info != null) {
					String url = builder.getImageUrl(imageId, info);
					// The remote URL is collected before any swap to a local path; pass null to
					// skip collecting.
					if (imageUrls != null) {
						imageUrls.add(url);
					}
					if (builder.getImageLocalDir() != null && url != null) {
						url = builder.getLocalImageUrl(url);
					}
					ImageUtils.ImageDrawInfo drawinfo = ImageUtils
							.fixWidthOptimizeDrawInfoForStart(
									info.getWidth(), info.getHeight(),
									(int) ratio);
					int w = drawinfo.imageWidth;
					int h = drawinfo.imageHeight;
					htmlBuilder.addImage(url, w, h, imageoffset.getOffset());
					imageoffset.increase();
				}
				break;
			case 2:
				htmlBuilder.addComment(atom.getComment());
				break;
			case 3:
				// 格式: 类型|显示文字|目标, 类型0为电话号码
				String text = atom.getText();
				String split[] = text.split("\\|");
				// Example: "0|Call|12345" gives class "lnk lnk-t0" and href "tel:12345"; any other
				// type gets the "local:" prefix. Text that does not split into exactly three parts
				// is dropped.
				if (split != null && split.length == 3) {
					String type = split[0];
					String cl = "lnk lnk-t" + type;
					String href = split[2];
					String tp = type.equalsIgnoreCase("0")?"tel:":"local:";
					href = tp + href;
					String content = split[1];
					htmlBuilder.addAnchor(cl, href, content);
				}
				break;
			}
		}

		return htmlBuilder.toString();
	}

	/**
	 * A mutable counter passed across calls, so image positions keep rising from one paragraph to
	 * the next.
	 */
	public static class Offset {
		int offset;

		public Offset(int off) {
			offset = off;
		}

		public int getOffset() {
			return offset;
		}

		public void increase() {
			offset++;
		}

	}

}
