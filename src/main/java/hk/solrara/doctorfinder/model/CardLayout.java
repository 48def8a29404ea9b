/*
 * Describes where and how each field of a member card is drawn. Each of the nine card fields is an
 * Item with an optional label and an optional value. Each of those is a CardText that carries a
 * title, a hidden flag, an x/y position and a CardFont with color, name and size. The classes only
 * hold data; Item.isHidden is the one rule, and it combines the flags of the two texts.
 */
package hk.solrara.doctorfinder.model;

public class CardLayout {

	private Item memberName;

	private Item identifier;

	private Item memberNo;

	private Item staffNo;

	private Item benefit;

	private Item optionalBenefit;

	private Item cardVersionNo;

	private Item validSince;

	private Item benefitShortForm;

	/**
	 * Non-static inner class, so building one directly needs an enclosing CardLayout instance; the
	 * same holds for CardText inside Item and for CardFont inside CardText.
	 */
	public class Item {

		private CardText label;

		private CardText value;

		/**
		 * An item counts as hidden only when both parts are absent or hidden: a null label with a
		 * hidden value gives true, but a hidden label with a visible value gives false.
		 */
		public boolean isHidden() {
			return (label == null || label.isHidden())
					&& (value == null || value.isHidden());
		}

		public class CardText {

			private String title;

			/**
			 * Defaults to false, so a text is shown unless hidden is set.
			 */
			private boolean hidden;

			private float x;

			private float y;

			private CardFont font;

			public class CardFont {

				private String color;

				private String name;

				/**
				 * Boxed Integer, so it stays null when no size was set; callers that unbox it must
				 * check for null first.
				 */
				private Integer size;

				public String getColor() {
					return color;
				}

				public void setColor(String color) {
					this.color = color;
				}

				public String getName() {
					return name;
				}

				public void setName(String name) {
					this.name = name;
				}

				public Integer getSize() {
					return size;
				}

				public void setSize(Integer size) {
					this.size = size;
				}

			}

			public CardFont getFont() {
				return font;
			}

			public void setFont(CardFont font) {
				this.font = font;
			}

			public boolean isHidden() {
				return hidden;
			}

			public void setHidden(boolean hidden) {
				this.hidden = hidden;
			}

			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public float getX() {
				return x;
			}

			public void setX(float x) {
				this.x = x;
			}

			public float getY() {
				return y;
			}

			public void setY(float y) {
				this.y = y;
			}
		}

		public CardText getLabel() {
			return label;
		}

		public void setLabel(CardText label) {
			this.label = label;
		}

		public CardText getValue() {
			return value;
		}

		public void setValue(CardText value) {
			this.value = value;
		}

	}

	public Item getBenefit() {
		return benefit;
	}

	public void setBenefit(Item benefit) {
		this.benefit = benefit;
	}

	public Item getOptionalBenefit() {
		return optionalBenefit;
	}

	public void setOptionalBenefit(Item optionalBenefit) {
		this.optionalBenefit = optionalBenefit;
	}

	public Item getCardVersionNo() {
		return cardVersionNo;
	}

	public void setCardVersionNo(Item cardVersionNo) {
		this.cardVersionNo = cardVersionNo;
	}

	public Item getIdentifier() {
		return identifier;
	}

	public void setIdentifier(Item identifier) {
		this.identifier = identifier;
	}

	public Item getMemberName() {
		return memberName;
	}

	public void setMemberName(Item memberName) {
		this.memberName = memberName;
	}

	public Item getMemberNo() {
		return memberNo;
	}

	public void setMemberNo(Item memberNo) {
		this.memberNo = memberNo;
	}

	public Item getStaffNo() {
		return staffNo;
	}

	public void setStaffNo(Item staffNo) {
		this.staffNo = staffNo;
	}

	public Item getValidSince() {
		return validSince;
	}

	public void setValidSince(Item validSince) {
		this.validSince = validSince;
	}

	public Item getBenefitShortForm() {
		return benefitShortForm;
	}

	public void setBenefitShortForm(Item benefitShortForm) {
		this.benefitShortForm = benefitShortForm;
	}

}
